/*
 * One login session, looked up by its token. It holds the owning username, status, login, logout
 * and expiry times, and client device, version and IP details. The token provider checks its
 * status and expiry, and JwtSuccessHandler reads expireTime.
 */
package com.galnelio.base.entity;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 用户会话
 */
@Data
@Accessors(chain = true)
public class SysUserSession {
    private Integer id;
    private String username;
    private String token;
    private Integer status;
    private LocalDateTime lastLogin;
    private LocalDateTime lastLogout;
    private LocalDateTime expireTime;
    private String userAgent;
    private String phoneBrand;
    private String phoneModel;
    private String phoneSys;
    private String phoneSysVersion;
    private String appCurVersionnum;
    private String appCurVersion;
    private String ip;
}
