/*
 * Exposes the per-user permission join as a Spring service by passing the call straight to the
 * mapper.
 */
package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysPermission;
import com.galnelio.base.mapper.SysPermissionMapper;
import com.galnelio.base.service.ISysPermissionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统权限表 服务实现类
 * </p>
 *
 */
@Service
public class SysPermissionServiceImpl extends ServiceImpl<SysPermissionMapper, SysPermission> implements ISysPermissionService {


    /**
     * Injected alongside the base class's own mapper; used here only for the custom join query.
     */
    @Autowired
    private SysPermissionMapper sysPermissionMapper;

    /**
     * Returns the mapper's list unchanged, so duplicates and the ttype filter of the SQL carry
     * through to callers.
     */
    @Override
    public List<SysPermission> getPermissionListByUserId(Integer id) {
        return sysPermissionMapper.getPermissionListByUserId(id);
    }
}
