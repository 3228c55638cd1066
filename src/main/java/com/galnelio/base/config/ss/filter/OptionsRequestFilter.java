/*
 * Answers every OPTIONS request itself, with the allowed methods and headers, and passes all other
 * requests on unchanged. This stops preflight requests from reaching token checks.
 */
package com.galnelio.base.config.ss.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * OPTIONS 请求直接返回跨域允许的方法与请求头，不再鉴权
 */
public class OptionsRequestFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        if ("OPTIONS".equals(request.getMethod())) {
            response.setHeader("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE,OPTIONS");
            String requestHeaders = request.getHeader("Access-Control-Request-Headers");
            response.setHeader("Access-Control-Allow-Headers", requestHeaders == null ? "*" : requestHeaders);
            // Returning without calling the chain means no later filter or controller sees the
            // preflight. The response keeps the servlet's default status.
            return;
        }
        filterChain.doFilter(request, response);
    }
}
