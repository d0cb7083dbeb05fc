/*
 * Lombok generates getters, setters, both constructors, a builder and toString for these three
 * fields, all nullable.
 */
package org.zenvarel.boot.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class TestDTO {
    private Long openId;
    private String nickname;
    private String headimgurl;
}
