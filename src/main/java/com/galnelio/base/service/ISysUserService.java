package com.galnelio.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.SysUserSession;

import java.io.IOException;
import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * <p>
 * 系统用户表 服务类
 * </p>
 *
 */
public interface ISysUserService extends IService<SysUser> {
    /**
     * 注册用户
     *
     * @param user
     * @return Boolean
     * @throws Exception
     */
    boolean reg(SysUser user) throws Exception;


    /**
     * 登陆成功创建 Session
     *
     * @param user
     * @return token
     */
    String openSession(UserDetails user) throws IOException;
    String openSession(UserDetails user,Map map) throws IOException;


    SysUserSession getUserSessionByToken(String token) ;

    /**
     * 验证Session超时
     *
     * @return
     */
    Boolean verifySessionExpire(SysUserSession sysUserSession);

}
