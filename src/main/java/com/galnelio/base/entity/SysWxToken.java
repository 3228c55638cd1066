/*
 * Stored access token with its lifetime in expiresIn, an absolute expiresTime, a response message
 * and a status. accessToken is required in the add group and id in edit and delete, with paging
 * fields inherited.
 */
package com.galnelio.base.entity;

import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;

import java.time.LocalDateTime;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 微信 access_token
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class SysWxToken extends PageParam {
    @NotNull(message = "id不能为空", groups = {GroupEdit.class, GroupDelete.class})
    private Integer id;
    @NotBlank(message = "accessToken不能为空", groups = GroupAdd.class)
    private String accessToken;
    private Integer expiresIn;
    private LocalDateTime expiresTime;
    private String respMsg;
    private Integer status;
}
