/*
 * Holds one role-to-permission link by id; its generated setters return the object, so calls can
 * chain.
 */
package com.galnelio.base.entity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 角色权限关联
 */
@Data
@Accessors(chain = true)
public class SysRolePermission {
    private Integer id;
    private Integer roleId;
    private Integer permissionId;
}
