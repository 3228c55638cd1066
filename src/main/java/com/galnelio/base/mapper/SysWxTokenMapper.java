package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysWxToken;

/**
 * <p>
 * 微信订阅号和小程序存储表 Mapper 接口
 * </p>
 *
 */
public interface SysWxTokenMapper extends BaseMapper<SysWxToken> {

}
