package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysUserRole;
import com.galnelio.base.mapper.SysUserRoleMapper;
import com.galnelio.base.service.ISysUserRoleService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统用户角色表 服务实现类
 * </p>
 *
 */
@Service
public class SysUserRoleServiceImpl extends ServiceImpl<SysUserRoleMapper, SysUserRole> implements ISysUserRoleService {

}
