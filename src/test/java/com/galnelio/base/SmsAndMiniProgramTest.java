/*
 * Tests SMS codes, phone and social sign-up and login, the country list and the mini-program flow
 * over real HTTP, with SMS and WeChat calls answered by the Python stub. Codes are read back from
 * the database through lastCode, so a flow sends an SMS, reads the stored code and submits it.
 * Phone numbers are stored with their country code prefixed, and that prefixed form is used for
 * every lookup.
 */
package com.galnelio.base;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.galnelio.base.entity.SysSms;
import com.galnelio.base.entity.SysSmsCountry;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.service.ISysSmsCountryService;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.utils.RC;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 短信验证码与小程序登录，短信与微信接口由 stubs/cloud_stub.py 代替
 */
class SmsAndMiniProgramTest extends ApiTestBase {

    @Autowired
    ISysUserService sysUserService;
    @Autowired
    ISysSmsCountryService sysSmsCountryService;

    /**
     * Requests a code of the given type for a number and country code, and returns only the reply
     * message.
     */
    private String sms(String phone, String ccode, int type) throws Exception {
        return json("POST", "/api/sys_user/sms", null, "{\"phone\":\"" + phone + "\",\"ccode\":\"" + ccode + "\",\"type\":" + type + "}").getString("message");
    }

    @Test
    void smsSendsSavesAndRefuses() throws Exception {
        // 13900000001 with +86 is stored as +8613900000001. The row holds a six-digit code and
        // status SMS_YES, and the stub's reply contains its request id.
        assertThat(sms("13900000001", "+86", 2)).isEqualTo("发送成功");
        SysSms sent = sysSmsService.getOne(Wrappers.<SysSms>lambdaQuery().eq(SysSms::getPhone, "+8613900000001"));
        assertThat(sent.getScode()).matches("\\d{6}");
        assertThat(sent.getStatus()).isEqualTo(RC.SMS_YES.code());
        assertThat(sent.getSmsResp()).contains(sent.getRequestId());
        // A second send while the code is still valid is refused.
        assertThat(sms("13900000001", "+86", 2)).isEqualTo("当前短信还在有效期，不能重复发送");

        // Type 3 is accepted and type 7 unsupported, while a malformed number fails with the
        // stub's error passed through.
        assertThat(sms("13900000002", "+86", 3)).isEqualTo("发送成功");
        assertThat(sms("13900000003", "+86", 7)).isEqualTo("暂不支持当前类型");
        assertThat(sms("12ab", "+86", 2)).startsWith("发送失败").contains("incorrect phone number");
        // A leading zero is dropped, so 0211234567 with +64 is stored as +64211234567.
        assertThat(sms("0211234567", "+64", 2)).isEqualTo("发送成功");
        assertThat(lastCode("+64211234567")).matches("\\d{6}");

        // Type 1 is refused once the number belongs to a registered user.
        registerAndLogin("sms_user");
        sysUserService.update(Wrappers.<SysUser>lambdaUpdate().set(SysUser::getPhone, "+8613900000004").eq(SysUser::getUsername, "sms_user"));
        assertThat(sms("13900000004", "+86", 1)).isEqualTo("当前号码已经注册！");
    }

    @Test
    void phoneLoginRegistersOnTheWay() throws Exception {
        sms("13900000011", "+86", 2);
        // A wrong code is refused. The right code logs in and creates a user whose phone is the
        // prefixed number, and whose token is accepted.
        assertThat(json("POST", "/api/sys_user/phone_login", null, "{\"phone\":\"13900000011\",\"scode\":\"x\"}").getString("message")).isEqualTo("验证码错误");
        JSONObject ok = json("POST", "/api/sys_user/phone_login", null, "{\"phone\":\"13900000011\",\"scode\":\"" + lastCode("+8613900000011") + "\"}");
        assertThat(ok.getJSONObject("result").getString("phone")).isEqualTo("+8613900000011");
        assertThat(call("GET", "/api/user/info", ok.getJSONObject("result").getString("token"), null).statusCode()).isEqualTo(200);
        // That new user cannot log in by password when the phone is used as both the name and the
        // password.
        assertThat(call("POST", "/api/auth/login", null, "{\"username\":\"+8613900000011\",\"password\":\""
                + DigestUtils.md5Hex("+8613900000011") + "\"}").statusCode()).isEqualTo(401);
    }

    @Test
    void registerByPhoneOnce() throws Exception {
        sms("13900000021", "+86", 2);
        String body = "{\"phone\":\"13900000021\",\"scode\":\"" + lastCode("+8613900000021") + "\",\"nickname\":\"Ph\"}";
        JSONObject ok = json("POST", "/api/sys_user/register", null, body);
        assertThat(ok.getString("message")).isEqualTo("注册成功");
        assertThat(ok.getJSONObject("result").getString("token")).isNotBlank();
        // Registering the same phone again reports that the name or phone exists.
        assertThat(json("POST", "/api/sys_user/register", null, body).getString("message")).isEqualTo("当前用户名/手机号已存在！");
    }

    @Test
    void socialRegisterThenSocialLogin() throws Exception {
        sms("13900000031", "+86", 3);
        // Social sign-up binds uniId qq-31 of type 2 to the phone, and social login with that pair
        // returns the phone and a token.
        json("POST", "/api/sys_user/social_register", null, "{\"phone\":\"13900000031\",\"scode\":\"" + lastCode("+8613900000031")
                + "\",\"type\":2,\"uniId\":\"qq-31\",\"nickname\":\"Soc\"}");
        JSONObject ok = json("POST", "/api/sys_user/social_login", null, "{\"uniId\":\"qq-31\",\"type\":2}");
        assertThat(ok.getJSONObject("result").getString("phone")).isEqualTo("+8613900000031");
        assertThat(ok.getJSONObject("result").getString("token")).isNotBlank();
        // An unknown uniId returns code 202 in the body, while an unknown type 9 fails with HTTP
        // 500.
        JSONObject unknown = json("POST", "/api/sys_user/social_login", null, "{\"uniId\":\"qq-32\",\"type\":2}");
        assertThat(unknown.getInteger("code")).isEqualTo(202);
        assertThat(call("POST", "/api/sys_user/social_login", null, "{\"uniId\":\"qq-31\",\"type\":9}").statusCode()).isEqualTo(500);
    }

    @Test
    void countryListHasNormalOnesNewestFirst() throws Exception {
        // Countries saved without a status are listed and the disabled one is not. The later-saved
        // 新西兰 comes before 中国.
        sysSmsCountryService.save(new SysSmsCountry().setName("中国").setCcode("+86"));
        sysSmsCountryService.save(new SysSmsCountry().setName("停用").setCcode("+1").setStatus(RC.B_INVALID.code()));
        sysSmsCountryService.save(new SysSmsCountry().setName("新西兰").setCcode("+64"));
        assertThat(json("POST", "/api/sys_sms_country/list_all", null, null).getJSONArray("result").toJavaList(SysSmsCountry.class))
                .extracting(SysSmsCountry::getName).containsSubsequence("新西兰", "中国").doesNotContain("停用");
    }

    private JSONObject code2Session(String code) throws Exception {
        return json("POST", "/api/sys_mini_program/code2Session", null, "{\"code\":\"" + code + "\"}");
    }

    /**
     * Mirrors DecryptUtil with the same transformation and Base64 handling, so the server can read
     * back what this produces.
     */
    private static String encrypt(String text, String sessionKey, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(sessionKey), "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void miniProgramLoginDecryptAndUpdate() throws Exception {
        // The first code yields an openid and a session key but no user. Reusing that code returns
        // a system error carrying the stub's code 40163.
        JSONObject session = code2Session("mini-1").getJSONObject("result");
        String openid = session.getString("wxOpenid");
        assertThat(session.getString("sessionKey")).isNotBlank();
        assertThat(session.containsKey("user")).isFalse();
        assertThat(code2Session("mini-1").getString("message")).startsWith("系统错误").contains("40163");

        // A 16-byte IV, matching the AES block size, which is sent as Base64 in the body.
        byte[] iv = new byte[16];
        String data = encrypt("{\"phoneNumber\":\"+8613900000041\"}", session.getString("sessionKey"), iv);
        // %s leaves the session key open, so the same payload can be sent with both the issued key
        // and a different one.
        String decryptBody = "{\"encryptedData\":\"" + data + "\",\"iv\":\"" + Base64.getEncoder().encodeToString(iv)
                + "\",\"wxOpenid\":\"" + openid + "\",\"sessionKey\":\"%s\"}";
        // Decrypting with the issued key yields the phone and a token, while a different key gives
        // a system error.
        JSONObject user = json("POST", "/api/sys_mini_program/decrypt", null, String.format(decryptBody, session.getString("sessionKey")));
        assertThat(user.getJSONObject("result").getString("phone")).isEqualTo("+8613900000041");
        assertThat(user.getJSONObject("result").getString("token")).isNotBlank();
        assertThat(json("POST", "/api/sys_mini_program/decrypt", null, String.format(decryptBody, "AAAAAAAAAAAAAAAAAAAAAA==")).getString("message")).isEqualTo("系统错误");

        // A later code for the same openid now includes the user and its token.
        JSONObject again = code2Session("mini-2").getJSONObject("result");
        assertThat(again.getString("wxOpenid")).isEqualTo(openid);
        assertThat(again.getJSONObject("user").getString("token")).isNotBlank();

        String update = "{\"wxOpenid\":\"%s\",\"nickName\":\"Mini\",\"gender\":2,\"avatarUrl\":\"http://img/a.png\"}";
        String miniToken = again.getJSONObject("user").getString("token");
        // update_user changes the nickname only when the openid belongs to the caller. An unknown
        // openid and another user's token both get user-not-found, and the nickname stays Mini.
        assertThat(json("POST", "/api/sys_mini_program/update_user", miniToken, String.format(update, openid)).getString("message")).isEqualTo("更新成功");
        assertThat(sysUserService.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getWxOpenid, openid)).getNickname()).isEqualTo("Mini");
        assertThat(json("POST", "/api/sys_mini_program/update_user", miniToken, String.format(update, "nobody")).getString("message")).isEqualTo("未找到当前用户");
        String other = registerAndLogin("mini_other");
        assertThat(json("POST", "/api/sys_mini_program/update_user", other, String.format(update.replace("Mini", "Other"), openid)).getString("message")).isEqualTo("未找到当前用户");
        assertThat(sysUserService.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getWxOpenid, openid)).getNickname()).isEqualTo("Mini");
    }
}
