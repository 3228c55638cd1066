/*
 * Record of one sent SMS code: phone, code, purpose, expiry, provider request id and raw response,
 * plus paging fields. Phone and code are required in the add group, and id in the edit group.
 */
package com.galnelio.base.entity;

import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupEdit;

import java.time.LocalDateTime;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 短信记录
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class SysSms extends PageParam {
    @NotNull(message = "id不能为空", groups = GroupEdit.class)
    private Integer id;
    @NotBlank(message = "手机号不能为空", groups = GroupAdd.class)
    private String phone;
    @NotBlank(message = "验证码不能为空", groups = GroupAdd.class)
    private String scode;
    private Integer ttype;//1 注册 2 登录 3 绑定手机号
    private LocalDateTime expireTime;
    private String requestId;
    private String smsResp;
    private String message;
    private Integer status;
}
