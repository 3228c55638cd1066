/*
 * Request body for username and password login. Both fields are required, and the password is
 * expected already hashed as MD5.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class LoginInputParam {
    @NotNull(message = "用户名不能为空")
    @ApiModelProperty(value = "用户名", example = "admin")
    private String username;

    @NotNull(message = "密码不能为空")
    @ApiModelProperty(value = "密码（MD5）", example = "21232f297a57a5a743894a0e4a801fc3")
    private String password;
}
