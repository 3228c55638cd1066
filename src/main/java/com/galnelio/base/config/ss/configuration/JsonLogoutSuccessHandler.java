/*
 * Answers a completed logout with a JSON body built from R.ok() and a logout-success message,
 * instead of a redirect.
 */
package com.galnelio.base.config.ss.configuration;

import com.alibaba.fastjson.JSON;
import com.galnelio.base.entity.R;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

/**
 * json 处理方式 注销成功处理器
 */
public class JsonLogoutSuccessHandler implements LogoutSuccessHandler {

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        // This is set before getWriter, so the writer encodes the non-ASCII message in UTF-8.
        response.setContentType("application/json;charset=utf-8");
        PrintWriter pw = response.getWriter();
        pw.write(JSON.toJSONString(R.ok().setMessage("注销成功")));
        pw.flush();
        // Closing commits the response, so nothing later in the request can add to it.
        pw.close();
    }
}
