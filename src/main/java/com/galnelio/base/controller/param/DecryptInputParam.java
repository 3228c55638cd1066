/*
 * Request body for decrypting user data. It requires all four values: the encrypted payload, its
 * initialization vector, the owning openid, and the session key used to decrypt it.
 */
package com.galnelio.base.controller.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class DecryptInputParam {
    @NotNull(message = "encryptedData不能为空")
    @ApiModelProperty(value = "加密数据")
    private String encryptedData;

    @NotNull(message = "iv不能为空")
    @ApiModelProperty(value = "加密算法的初始向量")
    private String iv;

    @NotNull(message = "wxOpenid不能为空")
    @ApiModelProperty(value = "openid")
    private String wxOpenid;

    @NotNull(message = "sessionKey不能为空")
    @ApiModelProperty(value = "会话密钥")
    private String sessionKey;
}
