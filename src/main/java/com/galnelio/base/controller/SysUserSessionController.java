package com.galnelio.base.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 系统用户登录session 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/base/sys-user-session")
public class SysUserSessionController {

}
