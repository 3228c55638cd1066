/*
 * Chainable response holder that pairs an HTTP status code with a text message. ok() gives 200
 * with an empty string, and err() gives 500 with a fixed failure text. Setters return this through
 * @Accessors(chain = true).
 */
package com.galnelio.base.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.springframework.http.HttpStatus;

@Data
@EqualsAndHashCode
@ToString
@Accessors(chain = true)
public class HR {
    private Integer status_code;
    private String retStr;

    public HR() {
        status_code = HttpStatus.OK.value();
        retStr = "";
    }

    public HR(Integer status_code, String retStr) {
        this.status_code = status_code;
        this.retStr = retStr;
    }

    public static HR ok() {
        return new HR();
    }

    public static HR err() {
        return new HR(HttpStatus.INTERNAL_SERVER_ERROR.value(), "请求失败");
    }
}
