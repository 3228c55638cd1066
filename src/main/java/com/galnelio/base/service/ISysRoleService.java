package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysRole;

/**
 * <p>
 * 系统角色表 服务类
 * </p>
 *
 */
public interface ISysRoleService extends IService<SysRole> {

}
