/*
 * Request body for sending an SMS code. The phone and the type (1 register, 2 login, 3 bind phone)
 * are required, and the country code is optional.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class SmsInputParam {
    @NotNull(message = "手机号不能为空")
    @ApiModelProperty(value = "手机号", example = "15200000000")
    private String phone;

    @ApiModelProperty(value = "国家号码", example = "+86")
    private String ccode;

    @NotNull(message = "短信类型不能为空")
    @ApiModelProperty(value = "短信类型【1 注册 2 登录 3 绑定手机号】", example = "2")
    private Integer type;
}
