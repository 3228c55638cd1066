/*
 * Turns a failed JSON login into a 401 JSON body. The exception type picks the message: locked,
 * expired and disabled accounts each get their own text, and any other failure, such as an unknown
 * user or a wrong password, gets one shared credentials message. The body is an R error object
 * serialized with fastjson and written directly to the response.
 */
package com.galnelio.base.config.ss.configuration;

import com.alibaba.fastjson.JSON;
import com.galnelio.base.entity.R;
import com.galnelio.base.service.impl.SysUserServiceImpl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

/**
 * json 处理方式 登入失败处理器
 */
public class JsonLoginFailureHandler implements AuthenticationFailureHandler {
    private SysUserServiceImpl sysUserService;
    public JsonLoginFailureHandler(SysUserServiceImpl sysUserService){
        this.sysUserService = sysUserService;
    }
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException {
        exception.printStackTrace();
        // The code inside the body mirrors the HTTP status set below, so clients can read the
        // result from either one.
        R r = R.err().setCode(HttpStatus.UNAUTHORIZED.value());
        if(exception instanceof LockedException){
            r.setMessage("账户已锁定，请联系管理员解锁！");
        }else if(exception instanceof AccountExpiredException){
            r.setMessage("账户已过期，请联系管理员更新！");
        }else if(exception instanceof DisabledException){
            r.setMessage("账户已停用，请联系管理员处理！");
        }else{
            r.setMessage("用户名或者密码错误");
        }
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType("application/json;charset=utf-8");
        // The writer is flushed and closed, which commits the response, so nothing later can add
        // to the body.
        PrintWriter pw = response.getWriter();
        pw.write(JSON.toJSONString(r));
        pw.flush();
        pw.close();
    }

}
