package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysSmsCountry;

/**
 * <p>
 * 短信国别 服务类
 * </p>
 *
 */
public interface ISysSmsCountryService extends IService<SysSmsCountry> {

}
