/*
 * Stand-in for the platform library's ResponsePayloadDTO: the body the platform answered with.
 */
package org.hzero.boot.interfaces.sdk.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResponsePayloadDTO {
    private String payload;
}
