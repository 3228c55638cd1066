/*
 * Request body for social login: uniId and type must both be non-null, and type is a numeric code
 * for the social platform.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class SocialLoginInputParam {

    @NotNull(message = "uniId不能为空")
    @ApiModelProperty(value = "用户名",example = "demo_user")
    private String uniId;
    @NotNull(message = "社交类别不能为空")
    @ApiModelProperty(value = "社交类别【 1 微信 2 QQ  3微博 】",example = "1")
    private Integer type;

}
