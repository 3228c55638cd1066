/*
 * Registration body: it inherits every field and check of PhoneLoginInputParam and adds an
 * unvalidated nickname.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 手机号、验证码、国家号码之外再加昵称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RegisterInputParam extends PhoneLoginInputParam {
    @ApiModelProperty(value = "昵称", example = "demo_user")
    private String nickname;
}
