/*
 * Adds a filter after LogoutFilter that accepts POST /api/auth/login with a JSON body, builds a
 * username/password token from it, and passes that token to the builder's shared
 * AuthenticationManager. loginSuccessHandler and loginFailureHandler write straight into the inner
 * filter, which calls those handlers when a login succeeds or fails. A null session strategy is
 * installed, so a login creates or changes no HTTP session.
 */
package com.galnelio.base.config.ss.configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.web.HttpSecurityBuilder;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.util.StreamUtils;

/**
 * json 用户名密码登录：POST /api/auth/login {username, password}
 */
public class JsonLoginConfigurer<T extends JsonLoginConfigurer<T, B>, B extends HttpSecurityBuilder<B>> extends AbstractHttpConfigurer<T, B> {

    private final JsonLoginFilter authFilter = new JsonLoginFilter();

    @Override
    public void configure(B http) throws Exception {
        // The manager comes from the builder's shared objects when configure runs, and every login
        // attempt goes through it.
        authFilter.setAuthenticationManager(http.getSharedObject(AuthenticationManager.class));
        // The null strategy performs no session creation or session-fixation handling after a
        // login succeeds.
        authFilter.setSessionAuthenticationStrategy(new NullAuthenticatedSessionStrategy());
        // postProcess lets registered object post-processors initialize the filter before it joins
        // the chain.
        http.addFilterAfter(postProcess(authFilter), LogoutFilter.class);
    }

    public JsonLoginConfigurer<T, B> loginSuccessHandler(AuthenticationSuccessHandler authSuccessHandler) {
        authFilter.setAuthenticationSuccessHandler(authSuccessHandler);
        return this;
    }

    public JsonLoginConfigurer<T, B> loginFailureHandler(AuthenticationFailureHandler authFailureHandler) {
        authFilter.setAuthenticationFailureHandler(authFailureHandler);
        return this;
    }

    private static class JsonLoginFilter extends AbstractAuthenticationProcessingFilter {

        JsonLoginFilter() {
            // Only POST requests to this exact path trigger a login attempt; every other request
            // passes through untouched.
            super(new AntPathRequestMatcher("/api/auth/login", "POST"));
        }

        @Override
        public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException {
            JSONObject body = JSON.parseObject(StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8));
            // If the body parses to null or lacks a key, the value is an empty string. Only the
            // username is trimmed: {"username":" bob "} with no password gives "bob" and "".
            String username = body == null ? "" : String.valueOf(body.getOrDefault("username", "")).trim();
            String password = body == null ? "" : String.valueOf(body.getOrDefault("password", ""));
            UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(username, password);
            // Attaches request details, such as the remote address, from the inherited details
            // source before authentication.
            authRequest.setDetails(authenticationDetailsSource.buildDetails(request));
            return getAuthenticationManager().authenticate(authRequest);
        }
    }
}
