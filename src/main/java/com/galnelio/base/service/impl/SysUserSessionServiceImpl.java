package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysUserSession;
import com.galnelio.base.mapper.SysUserSessionMapper;
import com.galnelio.base.service.ISysUserSessionService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户会话信息表 服务实现类
 * </p>
 *
 */
@Service
public class SysUserSessionServiceImpl extends ServiceImpl<SysUserSessionMapper, SysUserSession> implements ISysUserSessionService {

}
