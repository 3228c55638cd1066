/*
 * Builds the Spring Security setup for a stateless JSON API. The HTTP rules open the configured
 * and documentation paths, then add one authority check per enabled permission row read from the
 * database, then require authentication for everything else. Login, token checks, logout and
 * access errors are routed to JSON handlers built by the bean methods, and each handler gets the
 * same user service. The authentication manager gets a BCrypt-checked user-details provider and a
 * JWT provider, and a CORS source allows any origin, method and header.
 */
package com.galnelio.base.config.ss;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.galnelio.base.config.ss.configuration.JsonLoginConfigurer;
import com.galnelio.base.config.ss.configuration.JsonLoginFailureHandler;
import com.galnelio.base.config.ss.configuration.JsonLoginSuccessHandler;
import com.galnelio.base.config.ss.configuration.JsonLogoutSuccessHandler;
import com.galnelio.base.config.ss.configuration.JwtFailureHandler;
import com.galnelio.base.config.ss.configuration.JwtLoginConfigurer;
import com.galnelio.base.config.ss.configuration.JwtSuccessHandler;
import com.galnelio.base.config.ss.configuration.MyAccessDeniedHandler;
import com.galnelio.base.config.ss.configuration.TokenClearLogoutHandler;
import com.galnelio.base.config.ss.filter.OptionsRequestFilter;
import com.galnelio.base.config.ss.service.JwtAuthenticationProvider;
import com.galnelio.base.entity.SysPermission;
import com.galnelio.base.service.ISysPermissionService;
import com.galnelio.base.service.impl.SysUserServiceImpl;
import com.galnelio.base.utils.RC;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.header.Header;
import org.springframework.security.web.header.writers.StaticHeadersWriter;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;
import org.thymeleaf.util.StringUtils;

/**
 * 安全过滤配置
 *
 */
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    //配置文件中的noauto参数 无需认证的路径
    @Value("${common.noauto}")
    private String[] noAuth;

    public static final String HeaderToken = "Access-Token";

    @Autowired
    private SysUserServiceImpl sysUserService;

    @Autowired
    private JwtAuthenticationProvider jwtAuthenticationProvider;
    @Autowired
    private ISysPermissionService sysPermissionService;

    /**
     * Request rules are checked in the order they are added and the first match wins, so open
     * paths come first, then permission paths, then the catch-all. After that it turns off CSRF
     * and form login and makes sessions stateless, so each request must carry its own token. It
     * also adds fixed CORS response headers, places the OPTIONS filter after CorsFilter, and wires
     * the JSON login, JWT and logout handlers.
     */
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Paths from the common.noauto property come first, so the permission and catch-all rules
        // below never catch them; the same array is also passed to the JWT configurer.
        http.authorizeRequests()
                .antMatchers(noAuth).permitAll()
                .antMatchers("/swagger-ui/**","/webjars/**","/v3/**","/swagger-resources/**","/static/**").permitAll()
                .antMatchers("/csrf").permitAll()
                .antMatchers("/").permitAll();
        // Loads the permission rows with normal status and ttype 2 once, when the chain is built,
        // so rows added or changed later have no effect until it is built again.
        List<SysPermission> sysPermissionList = sysPermissionService.list(
                Wrappers.<SysPermission>lambdaQuery()
                        .eq(SysPermission::getStatus,RC.B_NORMAL.code())
                        .eq(SysPermission::getTtype, 2));

        sysPermissionList.forEach(item->{
            // authorizeRequests() declares a checked Exception, which a forEach lambda cannot
            // throw, so it is caught here; a failing row is printed and skipped while the other
            // rows still apply.
            try {
                if(!StringUtils.isEmpty(item.getPath())){
                    //拥有权限标识 tname+":"+permissionCode
                    http.authorizeRequests()
                            .antMatchers(item.getPath())
                            .hasAnyAuthority(item.getTname()+":"+item.getPermissionCode());
                }
            } catch (Exception e){e.printStackTrace();}
        });
        // The catch-all must stay after the specific matchers, because a rule matching every
        // request added first would be reached before them.
        http.antMatcher("/**")
                .authorizeRequests().anyRequest().authenticated()
        ;
        //进入登录界面，注销表单，设置session状态为无状态
        http.csrf().disable().formLogin().loginPage("/api/auth/login").disable()
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.STATELESS);

        //增加跨域响应头
        http.cors().and().headers().addHeaderWriter(new StaticHeadersWriter(Arrays.asList(
                new Header("Access-control-Allow-Origin","*"),
                new Header("Access-Control-Expose-Headers","Authorization"))))
                .and()
                ;
        //OptionsRequestFilter 过滤器放到CorsFilter之后
        http.addFilterAfter(new OptionsRequestFilter(), CorsFilter.class)
                //json 模式用法 过滤器
                .apply(new JsonLoginConfigurer<>()).loginSuccessHandler(jsonLoginSuccessHandler()).loginFailureHandler(jsonLoginFailureHandler()).and()
                .apply(new JwtLoginConfigurer<>(sysUserService,this.noAuth))
                    .setAuthenticationSuccessHandler(jwtSuccessHandler())
                    .setAuthenticationFailureHandler(jwtFailureHandler())
                    .permissiveRequestUrls("/api/auth/logout")
                    .and()
                .exceptionHandling().accessDeniedHandler(myAccessDeniedHandler())
                .and()
                .logout().logoutUrl("/api/auth/logout")
                .addLogoutHandler(tokenClearLogoutHandler()).logoutSuccessHandler(jsonLogoutSuccessHandler())
                ;
    }

    /**
     * Called from configure. Because the class is a Spring configuration, these calls return the
     * container's single bean rather than a new handler on each call.
     */
    @Bean
    protected JsonLoginSuccessHandler jsonLoginSuccessHandler(){
        return new JsonLoginSuccessHandler(sysUserService);
    }
    @Bean
    protected JsonLoginFailureHandler jsonLoginFailureHandler(){
        return new JsonLoginFailureHandler(sysUserService);
    }
    /**
     * Logout handlers run before the logout success handler, so this one runs first on
     * /api/auth/logout.
     */
    @Bean
    protected TokenClearLogoutHandler tokenClearLogoutHandler(){
        return new TokenClearLogoutHandler(sysUserService);
    }
    @Bean
    protected JsonLogoutSuccessHandler jsonLogoutSuccessHandler(){
        return new JsonLogoutSuccessHandler();
    }
    @Bean
    protected MyAccessDeniedHandler myAccessDeniedHandler(){
        return new MyAccessDeniedHandler(sysUserService);
    }
    @Bean
    protected JwtSuccessHandler jwtSuccessHandler(){
        return new JwtSuccessHandler(sysUserService);
    }
    @Bean
    protected JwtFailureHandler jwtFailureHandler(){
        return new JwtFailureHandler(sysUserService);
    }


    /**
     * Registers two providers, and the authentication manager tries them in this order, skipping
     * any that does not support the given authentication type. Passwords checked by the
     * user-details provider must be stored as BCrypt hashes, because logins are compared with the
     * encoder below.
     */
    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        //设置UserDetailService
        auth.userDetailsService(sysUserService)
                //使用BCrypt进行密码加密
                .passwordEncoder(passwordEncoder());

        // Added after the user-details provider, so it is consulted second.
        auth.authenticationProvider(this.jwtAuthenticationProvider);
    }
    /**
     * http.cors() 使用的跨域配置，预检请求由 CorsFilter 按它应答
     */
    @Bean
    public CorsConfigurationSource corsConfigurationSource() {
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.addAllowedOrigin("*");
        configuration.addAllowedMethod("*");
        configuration.addAllowedHeader("*");
        // Exposing Authorization lets browser scripts read that response header on cross-origin
        // calls, matching the static Access-Control-Expose-Headers header set in configure.
        configuration.addExposedHeader("Authorization");
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }
    /**
     * This encoder is shared with the user-details provider, so any stored password it checks must
     * be a BCrypt hash or the login will fail.
     */
    @Bean
    public PasswordEncoder passwordEncoder(){
        return new BCryptPasswordEncoder();
    }
}
