package com.galnelio.base.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 角色对应权限 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/base/sys-role-permission")
public class SysRolePermissionController {

}
