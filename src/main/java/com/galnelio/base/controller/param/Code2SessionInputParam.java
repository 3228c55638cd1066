/*
 * Request body with the single login code from the client; @NotNull rejects a missing code when
 * the body is validated.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class Code2SessionInputParam {
    @NotNull(message = "code不能为空")
    @ApiModelProperty(value = "wx.login 获取的 code", example = "demo-1")
    private String code;
}
