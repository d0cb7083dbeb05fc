/*
 * Stand-in for the platform library's RequestPayloadDTO: what InterfaceInvokeSdk sends.
 */
package org.hzero.boot.interfaces.sdk.dto;

import java.util.Map;

import lombok.Data;

@Data
public class RequestPayloadDTO {
    private Map<String, String> headerParamMap;
    private Map<String, String> requestParamMap;
    private String mediaType;
    private String payload;
}
