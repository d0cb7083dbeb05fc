/*
 * The application the tests start: it lies outside org.zenvarel.boot, so the starter comes in
 * through its auto-configuration alone.
 */
package org.zenvarel.app;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TestApplication {
}
