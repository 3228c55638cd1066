/*
 * Social registration body. Here type is the required social category (1 to 4), separate from the
 * SMS type. uniId is the required third-party account id, added on top of the registration fields.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.NotNull;

/**
 * 注册参数之外再加社交类别和第三方账号标识
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SocialRegisterInputParam extends RegisterInputParam {
    @NotNull(message = "社交类别不能为空")
    @ApiModelProperty(value = "社交类别【1 微信 2 QQ 3 微博 4 Apple】", example = "1")
    private Integer type;

    @NotNull(message = "uniId不能为空")
    @ApiModelProperty(value = "第三方账号唯一标识", example = "demo_uni_id")
    private String uniId;
}
