/*
 * Stand-in for the interface platform's client SDK: posts the payload over HTTP, with OkHttp, to
 * the platform's invoke endpoint at the gateway address given by the setting hzero.gateway.url,
 * and hands back the response body.
 */
package org.hzero.boot.interfaces.sdk.invoke;

import java.io.IOException;
import java.text.MessageFormat;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.hzero.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.hzero.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.hzero.integration.sdk.exception.InvokeException;

public class InterfaceInvokeSdk {

    private static final String INVOKE_PATH = "/hitf/v1/rest/invoke?namespace={0}&serverCode={1}&interfaceCode={2}";

    private final OkHttpClient client = new OkHttpClient();

    private final String gatewayUrl;

    public InterfaceInvokeSdk(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public ResponsePayloadDTO invoke(String namespace, String serverCode, String interfaceCode,
                                     RequestPayloadDTO payload) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(gatewayUrl
                + MessageFormat.format(INVOKE_PATH, namespace, serverCode, interfaceCode)).newBuilder();
        if (payload.getRequestParamMap() != null) {
            payload.getRequestParamMap().forEach(urlBuilder::addQueryParameter);
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build())
                .post(RequestBody.create(MediaType.get(payload.getMediaType()), payload.getPayload()));
        if (payload.getHeaderParamMap() != null) {
            payload.getHeaderParamMap().forEach(builder::header);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new InvokeException("interface invoke failed: HTTP " + response.code());
            }
            return new ResponsePayloadDTO(response.body().string());
        } catch (IOException e) {
            throw new InvokeException(e.getMessage());
        }
    }
}
