package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysUserSession;

/**
 * <p>
 * 用户会话信息表 Mapper 接口
 * </p>
 *
 */
public interface SysUserSessionMapper extends BaseMapper<SysUserSession> {

}
