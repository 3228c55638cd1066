package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysSms;

/**
 * <p>
 * 短信 服务类
 * </p>
 *
 */
public interface ISysSmsService extends IService<SysSms> {
    /**
     * 获取下发的验证码对象
     *
     * @param phone
     * @return
     */
    SysSms getSendCode(String phone) ;

    /**
     * 校验验证码
     *
     * @param phone
     * @param scode
     * @return
     */
    boolean verifyCode(String phone, String scode);
}
