/*
 * Casts a request Principal to JwtAuthenticationToken and returns its principal as the logged-in
 * SysUser; any other type throws ClassCastException.
 */
package com.galnelio.base.utils;

import com.galnelio.base.config.ss.configuration.JwtAuthenticationToken;
import com.galnelio.base.entity.SysUser;

import java.security.Principal;

public class CommonUtils {

    /**
     * 当前登录用户
     */
    public static SysUser getUser(Principal principal) {
        return (SysUser) ((JwtAuthenticationToken) principal).getPrincipal();
    }
}
