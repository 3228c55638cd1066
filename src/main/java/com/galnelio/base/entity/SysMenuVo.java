/*
 * Menu entry sent to the front end. parentId refers to another entry's id, and meta is carried as
 * text.
 */
package com.galnelio.base.entity;

import lombok.Data;

/**
 * 前端菜单
 */
@Data
public class SysMenuVo {
    private Integer id;
    private Integer parentId;
    private String name;
    private String component;
    private String path;
    private String redirect;
    private String target;
    private String meta;
}
