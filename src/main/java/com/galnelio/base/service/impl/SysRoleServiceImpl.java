/*
 * Spring service for roles that adds a lookup of the roles linked to a given user.
 */
package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysRole;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.mapper.SysRoleMapper;
import com.galnelio.base.service.ISysRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统角色表 服务实现类
 * </p>
 *
 */
@Service
public class SysRoleServiceImpl extends ServiceImpl<SysRoleMapper, SysRole> implements ISysRoleService {

    /**
     * Mapper that runs the role and user-role join query.
     */
    @Autowired
    private SysRoleMapper sysRoleMapper;

    /**
     * Not declared on ISysRoleService, so callers need this concrete type; only the user's id is
     * read.
     */
    public List<SysRole> getUserRole(SysUser sysUser) {
        // A null sysUser throws NullPointerException; a user without role links gives an empty
        // list.
        return sysRoleMapper.getRoleListByUserId(sysUser.getId());
    }
}
