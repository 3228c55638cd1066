package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysUserSession;

/**
 * <p>
 * 用户会话信息表 服务类
 * </p>
 *
 */
public interface ISysUserSessionService extends IService<SysUserSession> {

}
