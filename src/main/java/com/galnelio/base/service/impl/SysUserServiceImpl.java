/*
 * Handles user registration, Spring Security user loading and token sessions stored through the
 * session service. reg saves an MD5 hex of the password, while the two load methods find a user by
 * username and attach authorities built from the permission join. openSession and refreshSession
 * insert session rows holding a random UUID token, device fields from a request map and an expiry
 * SESSION_EXPIRE_TIME minutes ahead. The lookup, expiry check and close methods read or update
 * those rows by token or username. Rows that the queries treat as current carry RC.B_NORMAL, and
 * closing or a new login sets RC.B_INVALID.
 */
package com.galnelio.base.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.galnelio.base.entity.SysPermission;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.SysUserSession;
import com.galnelio.base.mapper.SysUserMapper;
import com.galnelio.base.service.ISysPermissionService;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.service.ISysUserSessionService;
import com.galnelio.base.utils.RC;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 系统用户表 服务实现类
 * </p>
 *
 */
@Service
public class SysUserServiceImpl extends ServiceImpl<SysUserMapper, SysUser> implements ISysUserService, UserDetailsService {

    /**
     * Supplies the permission rows that become the user's authorities.
     */
    @Autowired
    private ISysPermissionService sysPermissionService;//权限接口
    /**
     * Backs every session read and write in this class.
     */
    @Autowired
    private ISysUserSessionService sysUserSessionService;

    /**
     * Session lifetime in minutes, used with plusMinutes; the property has no default, so it must
     * be configured.
     */
    @Value("${spring.cmtt-session.session_expire_time}")
    private Long SESSION_EXPIRE_TIME;

    /**
     * Mutates the passed user, replacing its plain password with the hash before inserting it.
     */
    @Override
    public boolean reg(SysUser user) throws Exception {
        // Null or empty passwords are rejected before any hashing.
        if (StringUtils.isEmpty(user.getPassword())) {
            throw new Exception("密码不能为空");
        }
        // getBytes uses the platform default charset; the result is 32 lowercase hex characters.
        String md5Str = DigestUtils.md5DigestAsHex(user.getPassword().getBytes());//Spring工具包中的md5，为MD5加密
        user.setPassword(md5Str);
        // True when the insert succeeds.
        return this.save(user);
    }


    /**
     * Returns the user with its stored password re-encoded by BCrypt, so the UserDetails hands
     * Spring Security a BCrypt hash of the stored value.
     */
    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // Throws UsernameNotFoundException when no user has this name.
        SysUser user = loadUserWithAuthorities(username);

        //3.使用SpringSecurity的BCryptPasswordEncoder密码解析器，密文加密处理
        BCryptPasswordEncoder bCryptPasswordEncoder = new BCryptPasswordEncoder();
        // A fresh encoder with a random salt runs on every call, so the same stored password
        // yields a different hash each time.
        String password = bCryptPasswordEncoder.encode(user.getPassword());
        user.setPassword(password);

        //5.返回UserDetails实现类
        return user;
    }

    /**
     * 按用户名加载用户及其权限，密码不做 BCrypt 处理；token 鉴权每个请求都走这里
     */
    public SysUser loadUserWithAuthorities(String username) throws UsernameNotFoundException {

        //1.通过username查询用户
        SysUser user = this.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getUsername, username), false);
        //2.判断用户是否存在
        if (user == null) {
            //用户不存在
            throw new UsernameNotFoundException("找不到当前用户");
        }

        // The list starts empty, so a user without permissions gets no authorities rather than
        // null.
        List<SimpleGrantedAuthority> authorities = new ArrayList<>();
        //4.通过用户id查询权限并返回权限编码
        List<SysPermission> sysPermissionList = sysPermissionService.getPermissionListByUserId(user.getId());
        sysPermissionList.forEach(item -> {
            // Authority strings take the form tname:code, e.g. tname "user" and code "add" give
            // "user:add"; duplicate permission rows give duplicate authorities.
            authorities.add(new SimpleGrantedAuthority(item.getTname()+":"+item.getPermissionCode()));
        });
        user.setAuthorities(authorities);
        return user;
    }

    /**
     * Passing a null map leaves the device fields unset.
     */
    @Override
    public String openSession(UserDetails user) throws IOException {
        return openSession(user,null);
    }

    /**
     * 验证Session超时
     *
     * @return
     */
    @Override
    public Boolean verifySessionExpire(SysUserSession sysUserSession){
        // A missing session or expiry counts as not expired.
        if(sysUserSession ==null) return false;
        if(sysUserSession.getExpireTime()==null) return false;
        // Positive while the expiry is still ahead: with an expiry of 10:00 and the time now 10:05
        // the duration is -5 minutes, so the result is true. An exactly equal instant gives zero,
        // which is not negative.
        Duration duration = Duration.between(LocalDateTime.now(),sysUserSession.getExpireTime());
        return duration.isNegative();
    }



    /**
     * 登陆成功创建 Session
     *
     * @return token
     */
    @Override
    public String openSession(UserDetails user,Map map) {
        // With no ordering, getOne with false takes the first current row the database returns if
        // several match.
        SysUserSession sysUserSession = sysUserSessionService.getOne(Wrappers.<SysUserSession>lambdaQuery()
                .eq(SysUserSession::getUsername, user.getUsername())
                .eq(SysUserSession::getStatus, RC.B_NORMAL.code())
                .gt(SysUserSession::getExpireTime,LocalDateTime.now())
                , false);

        // The update is not limited by status or id, so every session row of this username gets
        // RC.B_INVALID and a new lastLogout.
        if (sysUserSession!=null){
            sysUserSessionService.update(Wrappers.<SysUserSession>lambdaUpdate()
                    .set(SysUserSession::getStatus, RC.B_INVALID.code())
                    .set(SysUserSession::getLastLogout,LocalDateTime.now())
                    .eq(SysUserSession::getUsername, user.getUsername()));
        }

        String token = UUID.randomUUID().toString();
        sysUserSession = new SysUserSession();
        // Excluding id leaves the new row without the user's id, so save inserts a separate row.
        BeanUtils.copyProperties(user, sysUserSession, "id");
        // Runs after the copy so that request values overwrite the matching copied fields.
        this.setSessionHeader(sysUserSession, map);
        sysUserSession.setToken(token);
        sysUserSession.setLastLogin(LocalDateTime.now());
        // The expiry is the login time plus the configured minutes, e.g. 30 gives half an hour
        // from now.
        sysUserSession.setExpireTime(LocalDateTime.now()
                .plusMinutes(SESSION_EXPIRE_TIME));
        // The token is returned only after the row is saved.
        sysUserSessionService.save(sysUserSession);
        return sysUserSession.getToken();
    }



    /**
     * 刷新 Session,若已有更新的有效 Session 则沿用,否则复制旧 Session 新建
     *
     * @return token,旧 Session 已失效时为 null
     */
    public String refreshSession(String sessionToken,Map<String,Object> map) throws IOException {
        // Only a live, unexpired session can be refreshed.
        SysUserSession sysUserSession = sysUserSessionService.getOne(Wrappers.<SysUserSession>lambdaQuery()
                .eq(SysUserSession::getToken, sessionToken)
                .eq(SysUserSession::getStatus, RC.B_NORMAL.code())
                .gt(SysUserSession::getExpireTime,LocalDateTime.now())
                , false);
        if (sysUserSession == null) {
            return null;
        }

        //最近token是否有效
        SysUserSession sysUserSessionNew = sysUserSessionService.getOne(Wrappers.<SysUserSession>lambdaQuery()
                .eq(SysUserSession::getUsername, sysUserSession.getUsername())
                .gt(SysUserSession::getId,sysUserSession.getId())
                .eq(SysUserSession::getStatus, RC.B_NORMAL.code())
                , false);
        if(sysUserSessionNew==null) {
            String token = UUID.randomUUID().toString();
            sysUserSessionNew = new SysUserSession();
            // The copy keeps RC.B_NORMAL, because the first query admits only rows with that
            // status.
            BeanUtils.copyProperties(sysUserSession, sysUserSessionNew, "id");
            // With a null map the device fields stay as copied from the old session.
            this.setSessionHeader(sysUserSessionNew,map);
            sysUserSessionNew.setToken(token);
            sysUserSessionNew.setLastLogin(LocalDateTime.now());
            // The expiry restarts at now plus SESSION_EXPIRE_TIME, not at the old expiry.
            sysUserSessionNew.setExpireTime(LocalDateTime.now()
                    .plusMinutes(SESSION_EXPIRE_TIME));
            sysUserSessionService.save(sysUserSessionNew);
            return sysUserSessionNew.getToken();
        }else
            return sysUserSessionNew.getToken();
    }

    /**
     * For each of eight keys, a missing or empty value becomes "" and anything else its toString,
     * e.g. only "ip" present leaves the other seven fields "". Returns the same instance it was
     * given.
     */
    private SysUserSession setSessionHeader(SysUserSession sysUserSession, Map<String, Object> map) {
        // A null map leaves every device field untouched.
        if (map != null) {
            sysUserSession.setUserAgent(StringUtils.isEmpty(map.get("userAgent")) ? "" : map.get("userAgent").toString());
            sysUserSession.setPhoneBrand(StringUtils.isEmpty(map.get("phoneBrand")) ? "" : map.get("phoneBrand").toString());
            sysUserSession.setPhoneModel(StringUtils.isEmpty(map.get("phoneModel")) ? "" : map.get("phoneModel").toString());
            sysUserSession.setPhoneSys(StringUtils.isEmpty(map.get("phoneSys")) ? "" : map.get("phoneSys").toString());
            sysUserSession.setPhoneSysVersion(StringUtils.isEmpty(map.get("phoneSysVersion")) ? "" : map.get("phoneSysVersion").toString());
            sysUserSession.setAppCurVersionnum(StringUtils.isEmpty(map.get("appCurVersionnum")) ? "" : map.get("appCurVersionnum").toString());
            sysUserSession.setAppCurVersion(StringUtils.isEmpty(map.get("appCurVersion")) ? "" : map.get("appCurVersion").toString());
            sysUserSession.setIp(StringUtils.isEmpty(map.get("ip")) ? "" : map.get("ip").toString());
        }
        return sysUserSession;

    }
    /**
     * 按用户名查询最近的有效会话
     *
     * @return
     * @throws Exception
     */
    public SysUserSession getUserSessionByUsername(String username) throws Exception {
        // Newest RC.B_NORMAL row by id; expired rows can still match, and no row gives null.
        return sysUserSessionService.getOne(Wrappers.<SysUserSession>lambdaQuery()
                .eq(SysUserSession::getUsername,username)
                .eq(SysUserSession::getStatus, RC.B_NORMAL.code())
                .orderByDesc(SysUserSession::getId)
                , false);
    }


    /**
     * 按 token 查询会话
     *
     * @return
     */
    @Override
    public SysUserSession getUserSessionByToken(String token) {
        // Matches any status or expiry, so callers must check both themselves, e.g. with
        // verifySessionExpire.
        return sysUserSessionService.getOne(Wrappers.<SysUserSession>lambdaQuery()
                .eq(SysUserSession::getToken,token)
                , false);
    }

    /**
     * 关闭会话
     */
    public void closeSessionByToken(String token) {
        // A null or empty token does nothing.
        if(!StringUtils.isEmpty(token)){
            // The lookup ignores status, so closing an already invalid session overwrites its
            // lastLogout.
            SysUserSession sysUserSession = sysUserSessionService.getOne(Wrappers.<SysUserSession>lambdaQuery()
                    .eq(SysUserSession::getToken,token)
                    , false);
            if(sysUserSession !=null){
                sysUserSession.setStatus(RC.B_INVALID.code());
                sysUserSession.setLastLogout(LocalDateTime.now());
                // Writes back the whole entity by its id; an unknown token leaves the table
                // untouched.
                sysUserSessionService.updateById(sysUserSession);
            }
        }
    }
}
