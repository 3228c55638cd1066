/*
 * Handles mini-program requests under /api/sys_mini_program. code2Session passes a login code to
 * ISysWxTokenService and returns its map, decrypt turns encrypted data, iv, openid and session key
 * into a SysUser, and update_user copies nickname, gender and avatar onto the user found by
 * openid. Each handler catches every exception, logs its message at warn level and returns an
 * error R.
 */
package com.galnelio.base.controller;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.galnelio.base.controller.param.Code2SessionInputParam;
import com.galnelio.base.controller.param.DecryptInputParam;
import com.galnelio.base.controller.param.UpdateUserInputParam;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.service.ISysWxTokenService;
import com.galnelio.base.utils.CommonUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.security.Principal;
import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 小程序相关
 * </p>
 *
 */
@RestController
@RequestMapping("/api/sys_mini_program")
@Api(tags={"小程序相关"})
public class MiniProgramController {
    private final Logger logger = LoggerFactory.getLogger(MiniProgramController.class);

    @Autowired
    private ISysWxTokenService sysWxTokenService;
    @Autowired
    private ISysUserService sysUserService;

    @PostMapping("/code2Session")
    @ResponseBody
    @ApiOperation(value="code2Session")
    public R code2Session(@RequestBody @Valid Code2SessionInputParam params) {
        try {
            // The service's map is returned unchanged as the result.
            Map map=sysWxTokenService.code2Session_http(params.getCode());
            return R.ok().setResult(map);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            // Only this handler appends the exception message to the error text.
            return R.err().setMessage("系统错误"+e.getMessage());
        }
    }

    @PostMapping("/decrypt")
    @ResponseBody
    @ApiOperation(value="数据解密")
    public R decrypt(@RequestBody @Valid DecryptInputParam params) {
        try {
            SysUser sysUser =sysWxTokenService.decryptData(params.getEncryptedData(),params.getIv(),params.getWxOpenid(),params.getSessionKey());
            return R.ok().setResult(sysUser);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            // The exception's message is only logged; the client gets the generic error text.
            return R.err().setMessage("系统错误");
        }
    }

    @PostMapping("/update_user")
    @ResponseBody
    @ApiOperation(value="修改用户信息")
    public R updateUser(@RequestBody @Valid UpdateUserInputParam params, Principal principal) {
        try {
            // The user is found by the openid in the body, not by the caller's identity.
            SysUser sysUser= sysUserService.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getWxOpenid,params.getWxOpenid()));
            // Updates only when the caller is authenticated and owns the found row, so one user
            // cannot edit another user's profile; a missing row, an anonymous caller and a
            // mismatched id all get the same "not found" error.
            if(sysUser!=null && principal!=null && sysUser.getId().equals(CommonUtils.getUser(principal).getId())){
                sysUser.setNickname(params.getNickName());
                sysUser.setSex(params.getGender());
                sysUser.setIcon(params.getAvatarUrl());
                // updateById writes the changed fields of the loaded entity back by its id.
                sysUserService.updateById(sysUser);
            }else{
                return R.err().setMessage("未找到当前用户");
            }
            return R.ok().setMessage("更新成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }

}
