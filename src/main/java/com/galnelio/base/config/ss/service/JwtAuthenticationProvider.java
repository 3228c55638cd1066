/*
 * Turns an unauthenticated JwtAuthenticationToken into an authenticated one. It finds the session
 * by token and rejects it if the session is absent, not in normal status, or expired. It then
 * loads the user with authorities by the session's username. The result keeps the same token and
 * carries the session as its details, which JwtSuccessHandler later reads.
 */
package com.galnelio.base.config.ss.service;

import com.galnelio.base.config.ss.configuration.JwtAuthenticationToken;
import com.galnelio.base.entity.SysUserSession;
import com.galnelio.base.service.impl.SysUserServiceImpl;
import com.galnelio.base.utils.RC;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.www.NonceExpiredException;
import org.springframework.stereotype.Component;

/**
 * token 鉴权：token 找会话，会话未过期再加载用户及其权限
 */
@Component
public class JwtAuthenticationProvider implements AuthenticationProvider {

    @Autowired
    private SysUserServiceImpl sysUserService;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String token = ((JwtAuthenticationToken) authentication).getToken();
        SysUserSession sysUserSession = sysUserService.getUserSessionByToken(token);
        // A null status also fails, because equals is called on the constant code.
        if (sysUserSession == null || !RC.B_NORMAL.code().equals(sysUserSession.getStatus())) {
            throw new BadCredentialsException("会话不存在或已关闭");
        }
        // Expiry is tested only after status, so a closed session reports bad credentials even if
        // it has also expired. Expiry is reported with its own exception type.
        if (sysUserService.verifySessionExpire(sysUserSession)) {
            throw new NonceExpiredException("登录已过期，请重新登录");
        }
        UserDetails user = sysUserService.loadUserWithAuthorities(sysUserSession.getUsername());
        JwtAuthenticationToken result = new JwtAuthenticationToken(user, token, user.getAuthorities());
        // The session is stored as details so the success handler can read its expireTime without
        // another lookup.
        result.setDetails(sysUserSession);
        return result;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // The provider manager only routes JwtAuthenticationToken and its subclasses here, so the
        // cast in authenticate holds.
        return JwtAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
