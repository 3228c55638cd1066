/*
 * Tests registration, login, token checks, session expiry and refresh, logout, roles and a few
 * auxiliary endpoints over real HTTP. Injected services change database rows directly, such as
 * expiring a session, disabling a user or granting a role, so a test can set up a state and then
 * check how the API answers it. Sessions are read back ordered by id, so the first element is the
 * oldest.
 */
package com.galnelio.base;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.SysUserRole;
import com.galnelio.base.entity.SysUserSession;
import com.galnelio.base.service.ISysUserRoleService;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.service.ISysUserSessionService;
import com.galnelio.base.utils.RC;

import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 注册、登录、token 鉴权、会话刷新、注销与权限
 */
class AuthJobsTest extends ApiTestBase {

    @Autowired
    ISysUserService sysUserService;
    @Autowired
    ISysUserSessionService sysUserSessionService;
    @Autowired
    ISysUserRoleService sysUserRoleService;

    private List<SysUserSession> sessions(String username) {
        return sysUserSessionService.list(Wrappers.<SysUserSession>lambdaQuery().eq(SysUserSession::getUsername, username).orderByAsc(SysUserSession::getId));
    }

    /**
     * Writes expireTime straight into the session row for a token, letting tests move expiry
     * without waiting.
     */
    private void setExpireTime(String token, LocalDateTime expireTime) {
        sysUserSessionService.update(Wrappers.<SysUserSession>lambdaUpdate().set(SysUserSession::getExpireTime, expireTime).eq(SysUserSession::getToken, token));
    }

    @Test
    void registerRefusesDuplicateNameAndMissingPassword() throws Exception {
        // The same body registers once, and a second attempt reports that the name exists. A body
        // without a password is rejected by validation with 400.
        String body = "{\"username\":\"reg_user\",\"password\":\"secret\"}";
        assertThat(json("POST", "/api/auth/register", null, body).getString("message")).isEqualTo("注册成功");
        assertThat(json("POST", "/api/auth/register", null, body).getString("message")).isEqualTo("当前用户名已存在！");
        assertThat(call("POST", "/api/auth/register", null, "{\"username\":\"reg_user2\"}").statusCode()).isEqualTo(400);
    }

    @Test
    void loginGivesTokenAndRefusesWrongPasswordAndDisabledUser() throws Exception {
        registerAndLogin("login_user");
        JSONObject ok = login("login_user", DigestUtils.md5Hex("pw-login_user"));
        assertThat(ok.getJSONObject("result").getString("token")).isNotBlank();
        // The login reply keeps a password key, but its value is empty.
        assertThat(ok.getJSONObject("result").getString("password")).isEmpty();

        // Sending the plain password instead of its MD5 hex fails with 401.
        HttpResponse<String> wrong = call("POST", "/api/auth/login", null, "{\"username\":\"login_user\",\"password\":\"pw-login_user\"}");
        assertThat(wrong.statusCode()).isEqualTo(401);
        assertThat(wrong.body()).contains("用户名或者密码错误");

        // Setting status to B_INVALID (0) disables the user; the correct hash then fails with 401
        // and an account-disabled message.
        sysUserService.update(Wrappers.<SysUser>lambdaUpdate().set(SysUser::getStatus, RC.B_INVALID.code()).eq(SysUser::getUsername, "login_user"));
        HttpResponse<String> disabled = call("POST", "/api/auth/login", null, "{\"username\":\"login_user\",\"password\":\"" + DigestUtils.md5Hex("pw-login_user") + "\"}");
        assertThat(disabled.statusCode()).isEqualTo(401);
        assertThat(disabled.body()).contains("账户已停用");
    }

    @Test
    void protectedPathsCheckTheToken() throws Exception {
        String token = registerAndLogin("token_user");
        // No token gives a token-format error, and an unknown token gives a 401 authentication
        // failure.
        assertThat(call("GET", "/api/user/info", null, null).body()).contains("token 格式错误");
        HttpResponse<String> unknown = call("GET", "/api/user/info", "no-such-token", null);
        assertThat(unknown.statusCode()).isEqualTo(401);
        assertThat(unknown.body()).contains("鉴权失败！");
        assertThat(json("GET", "/api/user/info", token, null).getJSONObject("result").getString("username")).isEqualTo("token_user");

        // An expiry five minutes past and one thirty seconds past are both refused, so a session
        // is rejected even seconds after its expiry time.
        setExpireTime(token, LocalDateTime.now().minusMinutes(5));
        HttpResponse<String> expired = call("GET", "/api/user/info", token, null);
        assertThat(expired.statusCode()).isEqualTo(401);
        assertThat(expired.body()).contains("登录已过期");

        setExpireTime(token, LocalDateTime.now().minusSeconds(30));
        HttpResponse<String> justExpired = call("GET", "/api/user/info", token, null);
        assertThat(justExpired.statusCode()).isEqualTo(401);
        assertThat(justExpired.body()).contains("登录已过期");
    }

    @Test
    void secondLoginClosesTheFirstSession() throws Exception {
        // Logging in again invalidates the first session. Its token then gets 401, and the session
        // rows read [B_INVALID, B_NORMAL] oldest first.
        String first = registerAndLogin("twice_user");
        String second = login("twice_user", DigestUtils.md5Hex("pw-twice_user")).getJSONObject("result").getString("token");
        assertThat(call("GET", "/api/user/nav", first, null).statusCode()).isEqualTo(401);
        assertThat(call("GET", "/api/user/nav", second, null).statusCode()).isEqualTo(200);
        assertThat(sessions("twice_user")).extracting(SysUserSession::getStatus).containsExactly(RC.B_INVALID.code(), RC.B_NORMAL.code());
    }

    @Test
    void sessionNearExpiryGetsAFreshTokenOnce() throws Exception {
        String token = registerAndLogin("refresh_user");
        // A fresh session returns no Authorization header and has just one row.
        assertThat(call("GET", "/api/user/nav", token, null).headers().firstValue("Authorization")).isEmpty();
        assertThat(sessions("refresh_user")).hasSize(1);

        // With three minutes left, the session is inside the refresh window. The reply carries a
        // new token in Authorization and, because an Origin is sent, exposes that header to the
        // browser.
        setExpireTime(token, LocalDateTime.now().plusMinutes(3));
        HttpResponse<String> near = call("GET", "/api/user/nav", token, null, "Origin", "http://front.example");
        String fresh = near.headers().firstValue("Authorization").orElseThrow();
        assertThat(near.headers().firstValue("Access-Control-Expose-Headers")).hasValue("Authorization");
        // A further call with the old token returns the same fresh token, and only one extra
        // session row exists, so the refresh happens once.
        assertThat(call("GET", "/api/user/nav", token, null).headers().firstValue("Authorization")).hasValue(fresh);
        assertThat(sessions("refresh_user")).hasSize(2);
        assertThat(call("GET", "/api/user/nav", fresh, null).statusCode()).isEqualTo(200);
    }

    @Test
    void logoutClosesTheToken() throws Exception {
        String token = registerAndLogin("logout_user");
        // After logout, the same token is refused with 401.
        assertThat(json("POST", "/api/auth/logout", token, null).getInteger("code")).isEqualTo(200);
        assertThat(call("GET", "/api/user/nav", token, null).statusCode()).isEqualTo(401);
    }

    @Test
    void roleGivesMenusPermissionsAndPathAuthority() throws Exception {
        String token = registerAndLogin("role_user");
        // Without a role, the permission-edit path is forbidden with 403.
        HttpResponse<String> denied = call("PUT", "/api/base/sys-role/premissionEdit", token, null);
        assertThat(denied.statusCode()).isEqualTo(403);
        assertThat(denied.body()).contains("无权限访问");

        SysUser user = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getUsername, "role_user"));
        // Linking the user to role 100 grants the admin role. The same call then succeeds, and
        // user info shows the admin role, its user-management menu with the edit action, and /user
        // first in nav.
        sysUserRoleService.save(new SysUserRole().setUserId(user.getId()).setRoleId(100));
        assertThat(json("PUT", "/api/base/sys-role/premissionEdit", token, null).getInteger("code")).isEqualTo(200);

        JSONObject role = json("GET", "/api/user/info", token, null).getJSONObject("result").getJSONObject("role");
        assertThat(role.getString("id")).isEqualTo("admin");
        JSONObject menu = role.getJSONArray("permissions").getJSONObject(0);
        assertThat(menu.getString("permissionName")).isEqualTo("用户管理");
        assertThat(menu.getJSONArray("actionEntitySet").getJSONObject(0).getString("action")).isEqualTo("edit");
        assertThat(json("GET", "/api/user/nav", token, null).getJSONArray("result").getJSONObject(0).getString("path")).isEqualTo("/user");
    }

    @Test
    void preflightIsAnsweredWithoutToken() throws Exception {
        // A CORS preflight carries no token yet gets 200 with an allowed origin, and the requested
        // access-token header is echoed back.
        HttpResponse<String> preflight = call("OPTIONS", "/api/user/info", null, null,
                "Origin", "http://front.example", "Access-Control-Request-Method", "GET", "Access-Control-Request-Headers", "access-token");
        assertThat(preflight.statusCode()).isEqualTo(200);
        assertThat(preflight.headers().firstValue("Access-Control-Allow-Origin")).isPresent();
        assertThat(preflight.headers().firstValue("Access-Control-Allow-Headers")).hasValue("access-token");
    }

    @Test
    void nicknameCheckUpdateAndLogoff() throws Exception {
        String token = registerAndLogin("nick_user");
        // check needs no token. An empty body asks for a name, a free nickname gives code 200, and
        // after nick_user takes the nickname the check reports it as registered.
        assertThat(json("POST", "/api/sys_user/check", null, "{}").getString("message")).isEqualTo("用户名不能为空");
        assertThat(json("POST", "/api/sys_user/check", null, "{\"nickname\":\"Nicky\"}").getInteger("code")).isEqualTo(200);
        json("POST", "/api/sys_user/nick_name_update", token, "{\"nickname\":\"Nicky\"}");
        assertThat(json("POST", "/api/sys_user/check", null, "{\"nickname\":\"Nicky\"}").getString("message")).isEqualTo("用户名已注册");

        // logoff deletes the user row itself, so a count by username drops to zero.
        assertThat(json("POST", "/api/user/logoff", token, null).getString("message")).isEqualTo("用户注销成功");
        assertThat(sysUserService.count(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getUsername, "nick_user"))).isZero();
    }

    @Test
    void authHelpersRoleFileDocsAndErrorReply() throws Exception {
        // 2step-code reports stepCode 1, and /api/auth/error answers HTTP 500 with status 500 in
        // its body.
        assertThat(json("POST", "/api/auth/2step-code", null, null).getJSONObject("result").getInteger("stepCode")).isEqualTo(1);
        HttpResponse<String> error = call("POST", "/api/auth/error", null, null);
        assertThat(error.statusCode()).isEqualTo(500);
        assertThat(error.body()).contains("\"status\":500");

        String token = registerAndLogin("file_user");
        assertThat(call("GET", "/api/role", token, null).body()).contains("\"permissions\"");
        // A template under templates/ downloads with its name in Content-Disposition. A path
        // outside that folder, given directly or through .., fails with 500 and no datasource
        // settings in the body.
        HttpResponse<String> file = call("GET", "/api/auth/file?templateName=templates/db-doc.html", null, null);
        assertThat(file.headers().firstValue("Content-Disposition").orElse("")).contains("db-doc.html");
        for (String outside : new String[]{"application.yml", "templates/../application.yml"}) {
            HttpResponse<String> refused = call("GET", "/api/auth/file?templateName=" + outside, null, null);
            assertThat(refused.statusCode()).as(outside).isEqualTo(500);
            assertThat(refused.body()).as(outside).doesNotContain("datasource");
        }
        // The database document lists the session table, and the OpenAPI docs include the
        // phone-login path.
        assertThat(call("GET", "/api/db_doc", null, null).body()).contains("sys_user_session");
        assertThat(call("GET", "/v3/api-docs", null, null).body()).contains("/api/sys_user/phone_login");
    }
}
