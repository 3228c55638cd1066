/*
 * Sends verification codes as text messages through the Tencent Cloud SMS SDK. The three public
 * senders differ only in which configured template they use, and each passes the code to one
 * shared sendSms. Credentials, endpoint, protocol, region, app id and signature all come from
 * tencent.sms properties. The SDK response is returned to the caller as is, and an SDK exception
 * becomes a CustomException.
 */
package com.galnelio.base.service.impl;

import com.galnelio.base.error.CustomException;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.sms.v20190711.SmsClient;
import com.tencentcloudapi.sms.v20190711.models.SendSmsRequest;
import com.tencentcloudapi.sms.v20190711.models.SendSmsResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 腾讯云短信
 */
@Service
public class TencentServiceImpl {

    @Value("${tencent.sms.secret-id}")
    private String secretId;
    @Value("${tencent.sms.secret-key}")
    private String secretKey;
    @Value("${tencent.sms.region}")
    private String region;
    @Value("${tencent.sms.endpoint}")
    private String endpoint;
    @Value("${tencent.sms.protocol}")
    private String protocol;
    @Value("${tencent.sms.app-id}")
    private String appId;
    @Value("${tencent.sms.sign}")
    private String sign;
    @Value("${tencent.sms.template.reg}")
    private String regTemplateId;
    @Value("${tencent.sms.template.login}")
    private String loginTemplateId;
    @Value("${tencent.sms.template.bind}")
    private String bindTemplateId;

    /**
     * The code is the template's only parameter; choosing the template by purpose is the caller's
     * job.
     */
    public SendSmsResponse sendRegSms(String phone, String scode) {
        return sendSms(phone, regTemplateId, scode);
    }

    public SendSmsResponse sendLoginSms(String phone, String scode) {
        return sendSms(phone, loginTemplateId, scode);
    }

    public SendSmsResponse sendBindSms(String phone, String scode) {
        return sendSms(phone, bindTemplateId, scode);
    }

    private SendSmsResponse sendSms(String phone, String templateId, String... templateParams) {
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setEndpoint(endpoint);
        httpProfile.setProtocol(protocol);
        ClientProfile clientProfile = new ClientProfile();
        clientProfile.setHttpProfile(httpProfile);
        // A new client is built on every send, so no client object is kept or shared between
        // calls.
        SmsClient client = new SmsClient(new Credential(secretId, secretKey), region, clientProfile);

        SendSmsRequest request = new SendSmsRequest();
        request.setSmsSdkAppid(appId);
        request.setSign(sign);
        request.setTemplateID(templateId);
        // Exactly one recipient per request; the number is passed exactly as given.
        request.setPhoneNumberSet(new String[]{phone});
        // The varargs array becomes the parameter set; from the public senders it holds only the
        // code.
        request.setTemplateParamSet(templateParams);
        try {
            return client.SendSms(request);
        } catch (TencentCloudSDKException e) {
            // Callers get an unchecked CustomException that carries the SDK message, so they need
            // no catch for the checked SDK exception.
            throw new CustomException("短信发送失败：" + e.getMessage());
        }
    }
}
