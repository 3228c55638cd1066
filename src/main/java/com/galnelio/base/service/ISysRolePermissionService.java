package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysRolePermission;

/**
 * <p>
 * 系统角色权限表 服务类
 * </p>
 *
 */
public interface ISysRolePermissionService extends IService<SysRolePermission> {

}
