/*
 * Reads the permission rows a user holds through their roles, alongside the generic CRUD inherited
 * from BaseMapper.
 */
package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysPermission;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 系统权限表 Mapper 接口
 * </p>
 *
 */
public interface SysPermissionMapper extends BaseMapper<SysPermission> {
    /**
     * Joins permissions to role-permission links for every role the user holds via sys_user_role,
     * keeping only ttype=2 rows; a permission granted by two roles comes back twice, and an
     * unknown user yields an empty list.
     */
    @Select("select p.* from sys_permission as p,sys_role_permission as rp where p.id = rp.permission_id\n" +
            "and ttype=2 and rp.role_id in \n" +
            "\n" +
            "(\n" +
            "select r.id from sys_role as r,sys_user_role as ur where r.id=ur.role_id\n" +
            "and ur.user_id=#{id}\n" +
            ")"
    )
    List<SysPermission> getPermissionListByUserId(Integer id);
}
