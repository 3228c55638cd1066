/*
 * Reads a user's roles by joining roles to user-role links.
 */
package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysRole;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 系统角色表 Mapper 接口
 * </p>
 *
 */
public interface SysRoleMapper extends BaseMapper<SysRole> {
    /**
     * Returns one SysRole per matching user-role link; a user with no links gives an empty list.
     */
    @Select("select * from sys_role as r,sys_user_role as ur where r.id=ur.role_id\n" +
            "and ur.user_id=#{id}"
    )
    List<SysRole> getRoleListByUserId(Integer id);
}
