/*
 * On a successful JSON login, opens a session for the user through the user service and returns
 * the user as a JSON ok result. The service receives the phone header read from the request and
 * returns a token. That token is placed on the user object before the object is serialized.
 */
package com.galnelio.base.config.ss.configuration;

import com.alibaba.fastjson.JSON;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.service.impl.SysUserServiceImpl;
import com.galnelio.base.utils.HttpUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * json 处理方式 登入成功处理器
 */
public class JsonLoginSuccessHandler implements AuthenticationSuccessHandler {

    private SysUserServiceImpl sysUserService;
    public JsonLoginSuccessHandler(SysUserServiceImpl sysUserService){
        this.sysUserService = sysUserService;
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Authentication authentication) throws IOException, ServletException {
        httpServletResponse.setContentType("application/json;charset=utf-8");
        // The cast requires the user-details service to return SysUser principals; any other type
        // throws ClassCastException here.
        SysUser sysUser = (SysUser) authentication.getPrincipal();

        String token = sysUserService.openSession(sysUser, HttpUtils.getPhoneHeader(httpServletRequest));
        // The password is blanked after openSession and before serialization, so its value is not
        // sent. This changes the principal object itself.
        sysUser.setPassword("");
        sysUser.setToken(token);
        PrintWriter pw = httpServletResponse.getWriter();
        pw.write(JSON.toJSONString(R.ok().setResult(sysUser)));
        pw.flush();
        pw.close();
    }
}
