/*
 * UrlUtil.buildUrl fills each {name} placeholder and names the one whose value is missing.
 */
package org.zenvarel.boot.infra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.hzero.integration.sdk.exception.InvokeException;
import org.junit.jupiter.api.Test;

class UrlUtilTest {

    /**
     * A placeholder that occurs twice is filled both times; an empty value counts as missing, the
     * message joins the error code and the placeholder name, and a null map throws as well.
     */
    @Test
    void fillsPlaceholdersAndFailsOnAMissingValue() {
        Map<String, String> values = new HashMap<>();
        values.put("name", "jack");
        values.put("hello", "hi");
        assertEquals("http://h/jack/hi/jack", UrlUtil.buildUrl("http://h/{name}/{hello}/{name}", values));

        values.put("hello", "");
        InvokeException e = assertThrows(InvokeException.class, () -> UrlUtil.buildUrl("http://h/{name}/{hello}", values));
        assertEquals("hitf.error.api_path_variable_invalid:hello", e.getMessage());
        assertThrows(InvokeException.class, () -> UrlUtil.buildUrl("http://h/{name}", null));
    }
}
