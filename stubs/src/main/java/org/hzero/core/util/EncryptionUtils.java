/*
 * Stand-in for the platform library's EncryptionUtils, on the JDK's ciphers; text goes out and
 * comes in as Base64. Each pair round-trips with one key: AES takes a Base64 key of 16, 24 or 32
 * bytes; RSA takes a Base64 PKCS#8 private key, encrypting with its public half.
 */
package org.hzero.core.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    private static IllegalStateException failure(GeneralSecurityException e) {
        return new IllegalStateException(e.getMessage(), e);
    }

    public static final class RSA {

        private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

        private RSA() {
        }

        public static String encrypt(String content, String key) {
            try {
                RSAPrivateCrtKey privateKey = privateKey(key);
                Key publicKey = KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent()));
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw failure(e);
            }
        }

        public static String decrypt(String content, String key) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, privateKey(key));
                return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException e) {
                throw failure(e);
            }
        }

        private static RSAPrivateCrtKey privateKey(String key) throws GeneralSecurityException {
            return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
        }
    }

    /**
     * AES/GCM; the random 12-byte IV goes in front of the cipher text.
     */
    public static final class AES {

        private static final String TRANSFORMATION = "AES/GCM/NoPadding";
        private static final int IV_LENGTH = 12;
        private static final int TAG_BITS = 128;

        private AES() {
        }

        public static String encrypt(String content, String key) {
            try {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
                byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(
                        ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
            } catch (GeneralSecurityException e) {
                throw failure(e);
            }
        }

        public static String decrypt(String content, String key) {
            try {
                byte[] data = Base64.getDecoder().decode(content);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
                return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException e) {
                throw failure(e);
            }
        }

        private static SecretKeySpec secretKey(String key) {
            return new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
        }
    }
}
