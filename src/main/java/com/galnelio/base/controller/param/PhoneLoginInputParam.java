/*
 * Request body for phone login: phone and scode must be non-null, while ccode is optional.
 * @NotNull still accepts empty strings, and Lombok @Data generates the accessors.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class PhoneLoginInputParam {
    @NotNull(message = "手机号不能为空")
    @ApiModelProperty(value = "手机号", example = "15200000000")
    private String phone;
    @NotNull(message = "验证码不能为空")
    @ApiModelProperty(value = "验证码", example = "000000")
    private String scode;
    @ApiModelProperty(value = "国家号码", example = "+86")
    private String ccode;
}
