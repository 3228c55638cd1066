/*
 * Puts a once-per-request filter ahead of LogoutFilter. It reads the token header, authenticates
 * the token through the shared AuthenticationManager, and either stores the result in the security
 * context or reports a failure. Paths given to the constructor or to permissiveRequestUrls let a
 * missing or rejected token continue unauthenticated. On any other path the request stops at the
 * failure handler. Both handlers must be set before requests arrive, because the filter calls them
 * directly.
 */
package com.galnelio.base.config.ss.configuration;

import com.galnelio.base.config.ss.WebSecurityConfig;
import com.galnelio.base.service.impl.SysUserServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.config.annotation.web.HttpSecurityBuilder;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Access-Token 请求头鉴权。noAuth 与 permissiveRequestUrls 的路径上，缺少或无效的 token 不报错
 */
public class JwtLoginConfigurer<T extends JwtLoginConfigurer<T, B>, B extends HttpSecurityBuilder<B>> extends AbstractHttpConfigurer<T, B> {

    private final JwtAuthenticationFilter authFilter = new JwtAuthenticationFilter();

    public JwtLoginConfigurer(SysUserServiceImpl sysUserService, String[] noAuth) {
        permissiveRequestUrls(noAuth);
    }

    @Override
    public void configure(B http) throws Exception {
        // The manager is taken at configure time. A provider that supports JwtAuthenticationToken,
        // such as JwtAuthenticationProvider, must be registered with it.
        authFilter.authenticationManager = http.getSharedObject(AuthenticationManager.class);
        http.addFilterBefore(postProcess(authFilter), LogoutFilter.class);
    }

    /**
     * Each URL becomes an Ant pattern that matches any HTTP method. Repeated calls add more
     * matchers and never replace earlier ones.
     */
    public JwtLoginConfigurer<T, B> permissiveRequestUrls(String... urls) {
        for (String url : urls) {
            authFilter.permissiveRequestMatchers.add(new AntPathRequestMatcher(url));
        }
        return this;
    }

    public JwtLoginConfigurer<T, B> setAuthenticationSuccessHandler(AuthenticationSuccessHandler successHandler) {
        authFilter.successHandler = successHandler;
        return this;
    }

    public JwtLoginConfigurer<T, B> setAuthenticationFailureHandler(AuthenticationFailureHandler failureHandler) {
        authFilter.failureHandler = failureHandler;
        return this;
    }

    private static class JwtAuthenticationFilter extends OncePerRequestFilter {
        private final List<RequestMatcher> permissiveRequestMatchers = new ArrayList<>();
        private AuthenticationManager authenticationManager;
        private AuthenticationSuccessHandler successHandler;
        private AuthenticationFailureHandler failureHandler;

        @Override
        protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
            String token = request.getHeader(WebSecurityConfig.HeaderToken);
            Authentication authResult = null;
            AuthenticationException failed = null;
            try {
                // A missing or blank header is turned into an authentication failure, so it takes
                // the same path as a rejected token.
                if (!StringUtils.hasText(token)) {
                    throw new InsufficientAuthenticationException("token 格式错误");
                }
                // The token is trimmed, so surrounding whitespace in the header does not affect
                // the session lookup.
                authResult = authenticationManager.authenticate(new JwtAuthenticationToken(token.trim()));
            } catch (AuthenticationException e) {
                failed = e;
            }
            // The context is set before the success handler and the rest of the chain run, so
            // downstream code sees the user. The handler may add a refreshed token header.
            if (authResult != null) {
                SecurityContextHolder.getContext().setAuthentication(authResult);
                successHandler.onAuthenticationSuccess(request, response, authResult);
            } else if (permissiveRequestMatchers.stream().noneMatch(matcher -> matcher.matches(request))) {
                failureHandler.onAuthenticationFailure(request, response, failed);
                // Returning without calling the chain leaves the response as the failure handler
                // wrote it.
                return;
            }
            filterChain.doFilter(request, response);
        }
    }
}
