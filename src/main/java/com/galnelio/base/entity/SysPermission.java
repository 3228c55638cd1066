/*
 * Permission node whose ttype is 1 for a menu and 2 for a button. parentId refers to another node,
 * and the route fields match those of SysMenuVo.
 */
package com.galnelio.base.entity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 系统权限：ttype 1 菜单，2 按钮
 */
@Data
@Accessors(chain = true)
public class SysPermission {
    private Integer id;
    private Integer parentId;
    private String tname;
    private String title;
    private String permissionCode;
    private Integer ttype;
    private String path;
    private String component;
    private String redirect;
    private String target;
    private String meta;
    private Boolean defaultCheck;
    private Integer status;
}
