package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysRolePermission;
import com.galnelio.base.mapper.SysRolePermissionMapper;
import com.galnelio.base.service.ISysRolePermissionService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统角色权限表 服务实现类
 * </p>
 *
 */
@Service
public class SysRolePermissionServiceImpl extends ServiceImpl<SysRolePermissionMapper, SysRolePermission> implements ISysRolePermissionService {

}
