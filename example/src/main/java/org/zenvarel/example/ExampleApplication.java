/*
 * Example application: gets the starter from its classpath, autowires TestIm, calls it with the
 * access token given on the command line and prints what comes back, or the fallback's error.
 */
package org.zenvarel.example;

import io.choerodon.core.exception.CommonException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.zenvarel.boot.infra.im.TestIm;

@SpringBootApplication
public class ExampleApplication implements CommandLineRunner {

    @Autowired
    private TestIm testIm;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(String... args) {
        String accessToken = args.length > 0 ? args[0] : "";
        try {
            System.out.println("testIm: " + testIm.testIm(accessToken));
        } catch (CommonException e) {
            System.out.println("fallback: " + e.getMessage());
        }
    }
}
