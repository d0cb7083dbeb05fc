/*
 * Holds an OkHttp request with its body as a string and a system code; Lombok generates the
 * builder, accessors and constructors.
 */
package org.zenvarel.boot.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import okhttp3.Request;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class RequestVO {
    private Request request;
    private String bodyStr;
    private String systemCode;
}
