/*
 * Handles WeChat mini-program login and token retrieval against the endpoint in apiBase, putting
 * the AppID and AppSecret fields into every request URL. code2Session_http trades a js_code for
 * openid, session_key and unionid, and opens a session for a known user who already has a phone.
 * decryptData takes an openid and session key such as those, decrypts the phone payload, and finds
 * or creates the user by phone. getAccessToken reuses an unexpired stored token or fetches, stores
 * and returns a new one.
 */
package com.galnelio.base.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.HR;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.SysWxToken;
import com.galnelio.base.mapper.SysWxTokenMapper;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.service.ISysWxTokenService;
import com.galnelio.base.utils.DecryptUtil;
import com.galnelio.base.utils.HttpUtils;
import com.galnelio.base.utils.RC;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

@Service
public class SysWxTokenServiceImpl extends ServiceImpl<SysWxTokenMapper, SysWxToken> 
	implements ISysWxTokenService {
	
	String AppID = "YOUR_APP_ID";

	String AppSecret = "YOUR_APP_SECRET";
	
	String sessionKey;

	@Value("${wx.api-base:https://api.weixin.qq.com}")
	String apiBase;
	
	@Autowired
	private ISysWxTokenService sysWxTokenService;
	
	@Autowired
	private ISysUserService sysUserService;
	
	@Override
	public Map code2Session_http(String jscode) throws IOException {
		
		String CODE2SESSION_URL = apiBase+"/sns/jscode2session?appid="+AppID+"&secret="+AppSecret+"&js_code="+jscode+"&grant_type=authorization_code";

		HR hr = HttpUtils.doGet(CODE2SESSION_URL, null, null);
		// Any status other than 200, or an errcode that is neither missing nor 0, ends at the
		// IOException below, which carries the raw response body.
		if(hr.getStatus_code().equals(HttpStatus.OK.value())) {
			JSONObject jsonObj = JSON.parseObject(hr.getRetStr());
			Integer errcode = jsonObj.getInteger("errcode");
			if(errcode == null || errcode == 0) {
				Map map = new HashMap();
				String openid = jsonObj.getString("openid");
				String session_key = jsonObj.getString("session_key");
				String unionid = jsonObj.getString("unionid"); //获取用户在开放平台的唯一标识符
				
				if(openid!=null)map.put("wxOpenid",openid);
				if(session_key!=null)map.put("sessionKey", session_key);
				if(unionid!=null)map.put("wxUnionid", unionid);
				if(openid!=null) {
					// getOne with false returns the first match instead of throwing when several
					// users share this openid.
					SysUser sysUser = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getWxOpenid, openid),false);
					// Users without a phone get no session here, so the map then holds only the
					// WeChat identifiers.
					if(sysUser!=null && !StringUtils.isEmpty(sysUser.getPhone())) {
						sysUser.setSessionKey(session_key);
						String token = sysUserService.openSession(sysUser);
						sysUser.setToken(token);
						// The user is saved before the password is blanked, so the stored password
						// is not overwritten with an empty string.
						sysUserService.updateById(sysUser);
						sysUser.setPassword("");
						map.put("user", sysUser);
					}
					return map;
				}else {
					return null;
				}
				
			}
		}
		throw new IOException("返回数据为："+hr.getRetStr());
	}


	@Override
	public SysUser decryptData(String encryptedData, String iv,String openid,String sessionKey) throws IOException {
		DecryptUtil decryptor = new DecryptUtil();
		// A decrypted payload without phoneNumber makes the toString calls below throw.
		byte[] result = decryptor.decrypt(encryptedData, sessionKey, iv);
		JSONObject jsonObject = JSONObject.parseObject(new String(result, "UTF-8"));
		Object phoneNumber = jsonObject.get("phoneNumber");
		
		SysUser sysUser = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getPhone, phoneNumber.toString()),false);
		if(sysUser!=null) {
			// An existing user is linked to this openid only when none is set yet and ttype is 3;
			// otherwise the stored row is left unchanged.
			if(StringUtils.isEmpty(sysUser.getWxOpenid()) && sysUser.getTtype().equals(3)) {
				sysUser.setWxOpenid(openid);
				sysUser.setSessionKey(sessionKey);
				sysUserService.updateById(sysUser);
			}
		}else {
			sysUser = new SysUser();
			sysUser.setSessionKey(sessionKey);
			sysUser.setPhone(phoneNumber.toString());
			sysUser.setUsername(phoneNumber.toString());
			sysUser.setWxOpenid(openid);
			String md5Str = DigestUtils.md5DigestAsHex(UUID.randomUUID().toString().getBytes());
			sysUser.setPassword(md5Str);
			sysUserService.save(sysUser);
		}
		// Unlike code2Session_http, the token is set on the returned object only and is not
		// written back with updateById.
		String token = sysUserService.openSession(sysUser);
		sysUser.setToken(token);
		sysUser.setPassword("");
		
		return sysUser;
	}


	@Override
	public SysWxToken getAccessToken() throws IOException {
		String url = apiBase+"/cgi-bin/token?grant_type=client_credential&appid="+AppID+"&secret="+AppSecret;
		// Looks for a normal-status token whose expiresTime is still ahead; with false, getOne
		// returns the first of several such rows instead of throwing.
		SysWxToken sysWxToken = sysWxTokenService.getOne(Wrappers.<SysWxToken>lambdaQuery()
				.gt(SysWxToken::getExpiresTime, LocalDateTime.now())
				.eq(SysWxToken::getStatus,RC.B_NORMAL.code()), false);
		if(sysWxToken == null) {
			HR hr = HttpUtils.doGet(url, null, null);
			if(hr.getStatus_code().equals(HttpStatus.OK.value())) {
				JSONObject jsonObj = JSON.parseObject(hr.getRetStr());
				if(jsonObj.getInteger("expires_in") == null) {
					throw new IOException("返回数据为："+hr.getRetStr());
				}
				SysWxToken swt = new SysWxToken();
				swt.setAccessToken(jsonObj.getString("access_token"));
				swt.setExpiresIn(jsonObj.getInteger("expires_in"));
				// Example: an expires_in of 7200 gives an expiresTime 110 minutes from now, so the
				// stored token stops being reused before it runs out.
				swt.setExpiresTime(LocalDateTime.now().plusSeconds(jsonObj.getInteger("expires_in")).minusMinutes(10)); //提前10分钟失效
				swt.setStatus(RC.B_NORMAL.code());
				swt.setRespMsg(hr.getRetStr());
				// Each refresh inserts a new row; older rows stay in the table and drop out of the
				// query above once their expiresTime has passed.
				sysWxTokenService.save(swt);
				return swt;
			}
			throw new IOException("返回状态为："+hr.getStatus_code());
		}
		return sysWxToken;
	}
	
}
