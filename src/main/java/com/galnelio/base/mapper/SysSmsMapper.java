package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysSms;

/**
 * <p>
 * 短信 Mapper 接口
 * </p>
 *
 */
public interface SysSmsMapper extends BaseMapper<SysSms> {

}
