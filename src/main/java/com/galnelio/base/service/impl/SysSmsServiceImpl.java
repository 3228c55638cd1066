/*
 * Looks up SMS verification records for a phone number: getSendCode finds a code sent recently,
 * and verifyCode compares a submitted code with the newest unexpired one. Both methods normalize
 * the number first and pick the highest-id matching row.
 */
package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysSms;
import com.galnelio.base.mapper.SysSmsMapper;
import com.galnelio.base.service.ISysSmsService;
import com.galnelio.base.utils.RC;
import com.galnelio.base.utils.SmsUtils;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 短信 服务实现类
 * </p>
 *
 */
@Service
public class SysSmsServiceImpl extends ServiceImpl<SysSmsMapper, SysSms> implements ISysSmsService {

    /**
     * 获取下发的验证码对象
     *
     * @param phone
     * @return
     */
    @Override
    public SysSms getSendCode(String phone) {
        // Numbers without a leading "+" get "+86" prepended, e.g. "1234567" becomes "+861234567";
        // a null phone throws NullPointerException.
        if (!phone.startsWith("+")) phone = "+86" + phone;
        // Matches only rows whose expiry lies more than VERIFY_EXPIRE_TIME minus
        // LIMIT_REPEATS_TIME minutes ahead; if that difference were 4, a code expiring in 5
        // minutes matches and one expiring in 3 does not. getOne with false returns the first,
        // highest-id row instead of throwing when several match.
        return this.getOne(Wrappers.<SysSms>lambdaQuery()
                        .eq(SysSms::getPhone, phone)
                        .eq(SysSms::getStatus, RC.SMS_YES.code())
                        .gt(SysSms::getExpireTime, LocalDateTime.now().plusMinutes(SmsUtils.VERIFY_EXPIRE_TIME - SmsUtils.LIMIT_REPEATS_TIME))
                        .orderByDesc(SysSms::getId)
                , false);
    }

    /**
     * 校验验证码
     *
     * @param phone
     * @param scode
     * @return
     */
    @Override
    public boolean verifyCode(String phone, String scode) {
        // Same normalization as getSendCode, so both methods query the same stored form of the
        // number.
        if (!phone.startsWith("+")) phone = "+86" + phone;

        // Newest sent code that has not yet expired; any older unexpired codes are ignored.
        SysSms sysSms = this.getOne(Wrappers.<SysSms>lambdaQuery()
                        .eq(SysSms::getPhone, phone)
                        .eq(SysSms::getStatus, RC.SMS_YES.code())
                        .gt(SysSms::getExpireTime, LocalDateTime.now())
                        .orderByDesc(SysSms::getId)
                , false);
        // Without an unexpired sent code the check fails.
        if (sysSms == null) return false;
        // Exact, case-sensitive match; a null scode gives false.
        return sysSms.getScode().equals(scode);
    }
}
