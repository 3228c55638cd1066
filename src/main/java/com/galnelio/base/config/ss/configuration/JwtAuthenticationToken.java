/*
 * Carries the token through authentication in two states. The one-argument form holds only the
 * token, has no authorities and stays unauthenticated. The three-argument form adds the user and
 * authorities and marks itself authenticated.
 */
package com.galnelio.base.config.ss.configuration;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Access-Token 鉴权凭证：未认证时只有 token，认证后 principal 为用户
 */
public class JwtAuthenticationToken extends AbstractAuthenticationToken {

    private final UserDetails principal;
    private final String token;

    public JwtAuthenticationToken(String token) {
        super(Collections.emptyList());
        this.principal = null;
        this.token = token;
    }

    public JwtAuthenticationToken(UserDetails principal, String token, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.principal = principal;
        this.token = token;
        // Only this constructor sets a principal, and it marks the token authenticated at the same
        // time.
        setAuthenticated(true);
    }

    public String getToken() {
        return token;
    }

    @Override
    public Object getCredentials() {
        // In both states the credential is the token; no password is held.
        return token;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}
