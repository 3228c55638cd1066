package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysUserRole;

/**
 * <p>
 * 系统用户角色表 服务类
 * </p>
 *
 */
public interface ISysUserRoleService extends IService<SysUserRole> {

}
