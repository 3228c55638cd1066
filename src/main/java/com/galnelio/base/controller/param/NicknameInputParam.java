/*
 * Request body carrying only an optional nickname; it has no validation.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class NicknameInputParam {
    @ApiModelProperty(value = "昵称", example = "demo_user")
    private String nickname;
}
