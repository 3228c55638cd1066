/*
 * Runs after the token filter authenticates a request. It reads the session that
 * JwtAuthenticationProvider stored as the token's details. When fewer than half the configured
 * minutes remain before that session expires, it asks the user service to refresh the session and
 * sends the returned value in the Authorization response header.
 */
package com.galnelio.base.config.ss.configuration;

import com.galnelio.base.entity.SysUserSession;
import com.galnelio.base.service.impl.SysUserServiceImpl;
import com.galnelio.base.utils.HttpUtils;

import java.io.IOException;
import java.time.LocalDateTime;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * token 鉴权成功：会话剩余时间不足一半时刷新会话，新 token 放在 Authorization 响应头
 */
public class JwtSuccessHandler implements AuthenticationSuccessHandler {

    private SysUserServiceImpl sysUserService;

    @Value("${spring.cmtt-session.session_expire_time}")
    private Long sessionExpireTime;

    public JwtSuccessHandler(SysUserServiceImpl sysUserService) {
        this.sysUserService = sysUserService;
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        String token = ((JwtAuthenticationToken) authentication).getToken();
        SysUserSession sysUserSession = (SysUserSession) authentication.getDetails();
        // sessionExpireTime is used as minutes. With 120, the threshold is now plus 60 minutes, so
        // a session expiring in 45 minutes is refreshed and one expiring in 90 is not. Integer
        // division drops the remainder, so 61 gives a threshold of 30.
        if (sysUserSession.getExpireTime().isBefore(LocalDateTime.now().plusMinutes(sessionExpireTime / 2))) {
            response.setHeader("Authorization", sysUserService.refreshSession(token, HttpUtils.getPhoneHeader(request)));
        }
    }
}
