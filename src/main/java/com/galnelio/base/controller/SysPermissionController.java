package com.galnelio.base.controller;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 权限表 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/base/sys-permission")
@Api("小程序能力")
public class SysPermissionController {

}
