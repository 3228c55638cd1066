package com.galnelio.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.galnelio.base.entity.SysSmsCountry;

/**
 * <p>
 * 短信国别 Mapper 接口
 * </p>
 *
 */
public interface SysSmsCountryMapper extends BaseMapper<SysSmsCountry> {

}
