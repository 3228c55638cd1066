/*
 * Answers requests from an authenticated user who lacks a required authority with a 403 JSON error
 * saying access is denied. It prints the exception, builds an R error with the code and message,
 * and writes it with fastjson directly to the response.
 */
package com.galnelio.base.config.ss.configuration;

import com.alibaba.fastjson.JSON;
import com.galnelio.base.entity.R;
import com.galnelio.base.service.impl.SysUserServiceImpl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * Serves the authority rules from the security config, such as a path that needs "user:add". It is
 * separate from the 401 handlers used for failed logins and token checks.
 */
public class MyAccessDeniedHandler implements AccessDeniedHandler {
    private SysUserServiceImpl sysUserService;
    public MyAccessDeniedHandler(SysUserServiceImpl sysUserService){
        this.sysUserService = sysUserService;
    }
    @Override
    public void handle(HttpServletRequest httpServletRequest, HttpServletResponse response, AccessDeniedException e) throws IOException, ServletException {
        e.printStackTrace();
        R r = R.err().setCode(HttpStatus.FORBIDDEN.value()).setMessage("无权限访问");
        response.setStatus(HttpStatus.FORBIDDEN.value());
        response.setContentType("application/json;charset=utf-8");
        PrintWriter pw = response.getWriter();
        pw.write(JSON.toJSONString(r));
        pw.flush();
        pw.close();
    }
}
