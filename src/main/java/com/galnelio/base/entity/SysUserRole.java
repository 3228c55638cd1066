/*
 * Link row joining one user id to one role id.
 */
package com.galnelio.base.entity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 用户角色关联
 */
@Data
@Accessors(chain = true)
public class SysUserRole {
    private Integer id;
    private Integer userId;
    private Integer roleId;
}
