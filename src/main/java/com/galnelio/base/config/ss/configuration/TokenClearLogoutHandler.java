/*
 * On logout, closes the user session that belongs to the token sent in the request header, through
 * the user service.
 */
package com.galnelio.base.config.ss.configuration;

import com.galnelio.base.config.ss.WebSecurityConfig;
import com.galnelio.base.service.impl.SysUserServiceImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;

/**
 * 注销时关闭 token 对应的会话
 */
public class TokenClearLogoutHandler implements LogoutHandler {

    private SysUserServiceImpl sysUserService;

    public TokenClearLogoutHandler(SysUserServiceImpl sysUserService) {
        this.sysUserService = sysUserService;
    }

    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        // The handler reads the header itself rather than using the Authentication argument, so
        // the raw header value is passed on, and that value is null when the header is absent.
        sysUserService.closeSessionByToken(request.getHeader(WebSecurityConfig.HeaderToken));
    }
}
