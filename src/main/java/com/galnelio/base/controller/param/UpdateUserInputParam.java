/*
 * Profile update body. Only wxOpenid is required. The nickname, gender (0 unknown, 1 male, 2
 * female) and avatar URL are optional.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class UpdateUserInputParam {
    @NotNull(message = "wxOpenid不能为空")
    @ApiModelProperty(value = "openid")
    private String wxOpenid;

    @ApiModelProperty(value = "昵称", example = "demo_user")
    private String nickName;

    @ApiModelProperty(value = "性别【0 未知 1 男 2 女】", example = "1")
    private Integer gender;

    @ApiModelProperty(value = "头像地址")
    private String avatarUrl;
}
