/*
 * Answers a failed token check with a 401 JSON error. An InsufficientAuthenticationException is
 * reported as a token format error, a NonceExpiredException passes its own message through, and
 * every other failure gets a generic authentication-failed text. The stack trace is printed first,
 * and the R object is serialized with fastjson straight into the response writer.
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
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.www.NonceExpiredException;

/**
 * json 处理方式 jwt 鉴权失败处理器
 */
public class JwtFailureHandler implements AuthenticationFailureHandler {
    private SysUserServiceImpl sysUserService;
    public JwtFailureHandler(SysUserServiceImpl sysUserService){
        this.sysUserService = sysUserService;
    }
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException {
        exception.printStackTrace();
        R r = R.err().setCode(HttpStatus.UNAUTHORIZED.value());
        if(exception instanceof InsufficientAuthenticationException){
            r.setMessage("token 格式错误");
        }else if(exception instanceof NonceExpiredException){
            // The client sees whatever text the thrower supplied, so changing that message changes
            // what clients are shown.
            r.setMessage(exception.getMessage());
        }else{
            r.setMessage("鉴权失败！");
        }
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType("application/json;charset=utf-8");
        // Closing the writer commits the response, so no later filter can add to the body.
        PrintWriter pw = response.getWriter();
        pw.write(JSON.toJSONString(r));
        pw.flush();
        pw.close();
    }

}
