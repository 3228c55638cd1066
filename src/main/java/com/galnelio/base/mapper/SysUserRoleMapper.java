package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysUserRole;

/**
 * <p>
 * 系统用户角色表 Mapper 接口
 * </p>
 *
 */
public interface SysUserRoleMapper extends BaseMapper<SysUserRole> {

}
