package com.galnelio.base.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 用户角色关联 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/base/sys-user-role")
public class SysUserRoleController {

}
