/*
 * Permission service that adds a per-user lookup to the generic IService operations.
 */
package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysPermission;

import java.util.List;

/**
 * <p>
 * 系统权限表 服务类
 * </p>
 *
 */
public interface ISysPermissionService extends IService<SysPermission> {
    /**
     * Permissions reachable through the roles linked to the user id.
     */
    List<SysPermission> getPermissionListByUserId(Integer id);
}
