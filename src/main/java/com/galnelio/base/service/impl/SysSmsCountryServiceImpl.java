package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysSmsCountry;
import com.galnelio.base.mapper.SysSmsCountryMapper;
import com.galnelio.base.service.ISysSmsCountryService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 短信国别 服务实现类
 * </p>
 *
 */
@Service
public class SysSmsCountryServiceImpl extends ServiceImpl<SysSmsCountryMapper, SysSmsCountry> implements ISysSmsCountryService {

}
