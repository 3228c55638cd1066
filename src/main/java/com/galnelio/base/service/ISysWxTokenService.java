package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.SysWxToken;

import java.io.IOException;
import java.util.Map;

/**
 * <p>
 * 微信订阅号和小程序存储表 服务类
 * </p>
 *
 */
public interface ISysWxTokenService extends IService<SysWxToken> {

    SysWxToken getAccessToken() throws IOException;

    /**
     * 获取用户openid
     * @param code
     * @return
     * @throws IOException
     */
    Map code2Session_http(String code) throws IOException;
    /**
     * 敏感数据解密
     * @param encryptedData
     * @param iv
     * @param openid
     * @param sessionKey
     * @return
     */
    SysUser decryptData(String encryptedData, String iv, String openid, String sessionKey) throws IOException;

}
