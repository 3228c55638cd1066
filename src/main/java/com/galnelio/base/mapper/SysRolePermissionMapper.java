package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysRolePermission;

/**
 * <p>
 * 系统角色权限表 Mapper 接口
 * </p>
 *
 */
public interface SysRolePermissionMapper extends BaseMapper<SysRolePermission> {

}
