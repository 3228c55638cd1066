/*
 * Serves the JSON user endpoints: SMS-code login and registration, linking and logging in with
 * social accounts, sending SMS codes, checking and changing nicknames, removing one's own account,
 * and admin paging and CRUD of users. Each phone-based endpoint first turns the raw number into a
 * prefixed form with formatPhone, so phones are stored and matched in that form. The sms endpoint
 * stores a code for that number, and verifyCode checks that code later, so sms must be called
 * before phone_login, register or social_register. Every successful login or registration opens a
 * session with the request's phone header, blanks the password, attaches the token and returns the
 * user wrapped in R.
 */
package com.galnelio.base.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.galnelio.base.config.ss.configuration.JwtAuthenticationToken;
import com.galnelio.base.controller.param.NicknameInputParam;
import com.galnelio.base.controller.param.PhoneLoginInputParam;
import com.galnelio.base.controller.param.RegisterInputParam;
import com.galnelio.base.controller.param.SmsInputParam;
import com.galnelio.base.controller.param.SocialLoginInputParam;
import com.galnelio.base.controller.param.SocialRegisterInputParam;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysSms;
import com.galnelio.base.entity.SysSmsCountry;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;
import com.galnelio.base.error.CustomException;
import com.galnelio.base.service.ISysSmsCountryService;
import com.galnelio.base.service.ISysSmsService;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.service.impl.TencentServiceImpl;
import com.galnelio.base.utils.CommonUtils;
import com.galnelio.base.utils.HttpUtils;
import com.galnelio.base.utils.RC;
import com.galnelio.base.utils.SmsUtils;
import com.tencentcloudapi.sms.v20190711.models.SendSmsResponse;
import com.tencentcloudapi.sms.v20190711.models.SendStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.security.Principal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 系统用户 前端控制器
 * </p>
 */
@Controller
@Api(tags = "用户相关")
public class SysUserController {

    /**
     * User persistence, and openSession, which issues the token returned to the client.
     */
    @Autowired
    private ISysUserService sysUserService;
    /**
     * Sends the register, login and bind SMS texts; its response supplies the request id and
     * per-number statuses stored with the code.
     */
    @Autowired
    private TencentServiceImpl tencentService;

    /**
     * Stores sent codes, finds a still-valid code for a number (getSendCode) and checks a
     * submitted code (verifyCode).
     */
    @Autowired
    private ISysSmsService sysSmsService;
    @Autowired
    public ISysSmsCountryService sysSmsCountryService;

    /**
     * Spring splits a comma-separated property into this array; with no property set it holds the
     * one entry "+64". Only equalsCountry reads it.
     */
    @Value("${spring.sms.special_country:+64}")
    private String[] specialCountry;//这些国家的手机号码如果以0开始 要去除0

    /**
     * Used by every catch block and by failed SMS statuses to record the message before a generic
     * error is returned.
     */
    private final Logger logger = LoggerFactory.getLogger(SysUserController.class);


    /**
     * 手机号验证码登录，未注册时自动注册
     */
    @PostMapping("/api/sys_user/phone_login")
    @ResponseBody
    @ApiOperation(value = "手机号登录")
    public R phone_login(@Valid @RequestBody PhoneLoginInputParam params, HttpServletRequest httpServletRequest) throws IOException {
        // Example with the default config: phone "0211234567" and ccode "+64" give "+64211234567";
        // with no ccode, "13800000000" gives "+8613800000000".
        String phone = formatPhone(params.getPhone(), params.getCcode());

        String scode = params.getScode();
        // formatPhone always adds a country prefix, so phone is never empty here and in effect
        // only a blank scode is rejected.
        if(!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(scode)) {
            // The code must pass before any lookup, so an unknown number with a wrong code never
            // creates an account.
            if(sysSmsService.verifyCode(phone, scode)) {
                // Matches on the full prefixed phone. MyBatis-Plus getOne throws if more than one
                // row matches, so phone is expected to be unique.
                SysUser sysUserServiceOne = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery()
                        .eq(SysUser::getPhone, phone));
                if (sysUserServiceOne != null) {
                    // The token comes from the service, and the password is blanked only on the
                    // object sent back. The row is not saved again afterwards.
                    String token = sysUserService.openSession(sysUserServiceOne, HttpUtils.getPhoneHeader(httpServletRequest));
                    sysUserServiceOne.setPassword("");
                    sysUserServiceOne.setToken(token);
                    return R.ok().setResult(sysUserServiceOne);
                }

                //如果当前没有注册 则进入注册流程
                SysUser sysUser = new SysUser();
                sysUser.setUsername(phone);
                sysUser.setPhone(phone);
                //这里给随机的默认密码
                sysUser.setPassword(DigestUtils.md5Hex(UUID.randomUUID().toString()));
                sysUserService.save(sysUser);

                // The session is opened only after save, so the token refers to a user that is
                // already stored.
                String token = sysUserService.openSession(sysUser, HttpUtils.getPhoneHeader(httpServletRequest));
                sysUser.setPassword("");
                sysUser.setToken(token);
                return R.ok().setResult(sysUser);

            }else{
                return R.err().setMessage("验证码错误");
            }
        }else{
            return R.err().setMessage("手机号和验证码不能为空！");
        }
    }


    @PostMapping("/api/sys_sms_country/list_all")
    @ResponseBody
    @ApiOperation(value = "短信国家列表")
    public R listAll() {
        try {
            // Only countries whose status is the normal code are returned, highest id first. Any
            // exception is logged and reported only as a system error.
            List<SysSmsCountry> list = sysSmsCountryService.list(Wrappers.<SysSmsCountry>lambdaQuery()
                    .eq(SysSmsCountry::getStatus, RC.B_NORMAL.code())
                    .orderByDesc(SysSmsCountry::getId)
            );
            return R.ok().setResult(list);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }

    /**
     * 发送短信
     */
    @PostMapping("/api/sys_user/sms")
    @ResponseBody
    @ApiOperation(value = "短信发送")
    public R sms(@Valid @RequestBody SmsInputParam params) {
        String phone = formatPhone(params.getPhone(), params.getCcode());
        // A non-null result means an earlier code for this number has not expired. The method then
        // skips sending and falls through to the "still valid" error at the end.
        SysSms sysSms = sysSmsService.getSendCode(phone);
        SendSmsResponse sendSmsResponse = null;
        if(sysSms == null) {
            // One code is generated before branching on type, so the code texted and the code
            // saved are the same.
            String scode = SmsUtils.genNumCode();
            // Type 1 (register) refuses numbers already tied to a user. Types 2 (login) and 3
            // (bind) send without checking.
            if(params.getType() == 1) { //注册
                SysUser sysUserOne = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery()
                        .eq(SysUser::getPhone, phone));
                if (sysUserOne != null) {
                    return R.err().setMessage("当前号码已经注册！");
                }
                sendSmsResponse = tencentService.sendRegSms(phone, scode);
            }else if(params.getType() == 2){//登录
                sendSmsResponse = tencentService.sendLoginSms(phone, scode);
            }else if(params.getType() == 3){//绑定手机号
                sendSmsResponse = tencentService.sendBindSms(phone, scode);
            }else{
                // An unsupported type returns before anything is sent or saved.
                return R.err().setMessage("暂不支持当前类型");
            }
            // The record keeps the code, its type, an expiry of now plus VERIFY_EXPIRE_TIME
            // minutes, the provider request id and the full response as JSON.
            SysSms sms = new SysSms().setPhone(phone).setScode(scode).setTtype(params.getType())
                    .setExpireTime(LocalDateTime.now().plusMinutes(SmsUtils.VERIFY_EXPIRE_TIME))
                    .setRequestId(sendSmsResponse.getRequestId())
                    .setSmsResp(SendSmsResponse.toJsonString(sendSmsResponse));

            // This default stays in place if the status set is empty; status and message on the
            // record are then left unset.
            String retMessage = "发送失败";
            SendStatus[] sendStatusSet = sendSmsResponse.getSendStatusSet();
            // Each entry overwrites status, message and reply text, so with several entries the
            // last one decides. A single-number send gives one entry.
            for(SendStatus sendStatus: sendStatusSet) {
                // Only a status code of exactly "Ok" counts as delivered; any other code marks the
                // record failed and logs the provider message.
                if(sendStatus.getCode().equals("Ok") ){
                    sms.setStatus(RC.SMS_YES.code());
                    retMessage = "发送成功";
                }else{
                    sms.setStatus(RC.SMS_FAIL.code());
                    logger.warn(sendStatus.getMessage());
                    retMessage = "发送失败" + sendStatus.getMessage();
                }
                sms.setMessage(sendStatus.getMessage());
            }
            // The record is saved whether sending succeeded or failed, and the reply is R.ok
            // either way, so callers must read the message.
            sysSmsService.save(sms);
            return R.ok().setMessage(retMessage);
        }
        return R.err().setMessage("当前短信还在有效期，不能重复发送");
    }


    @PostMapping("/api/sys_user/check")
    @ResponseBody
    @ApiOperation(value = "用户名重复检查")
    public R nicknameCheck(@Valid @RequestBody NicknameInputParam params) {
        // A null body or an empty nickname gives the "cannot be empty" error instead of a lookup.
        if(params != null && !StringUtils.isEmpty(params.getNickname())) {
            // Success means no user has this nickname; an existing match returns an error.
            SysUser sysUserServiceOne = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery()
                    .eq(SysUser::getNickname, params.getNickname()));
            if(sysUserServiceOne == null) {
                return R.ok().setMessage("用户名未注册");
            }else{
                return R.err().setMessage("用户名已注册");
            }
        }
        return R.err().setMessage("用户名不能为空");
    }

    @PostMapping("/api/sys_user/nick_name_update")
    @ResponseBody
    @ApiOperation(value = "修改用户昵称")
    public R nickNameUpdate(@Valid @RequestBody NicknameInputParam params, Principal principal) {
        // principal is null when the request carries no authenticated user, which gives the "log
        // in first" error.
        if(principal != null) {
            SysUser sysUser = CommonUtils.getUser(principal);
            // The user is re-read by id from the token's user, and only the nickname is changed
            // before updateById.
            SysUser sysUserServiceOne = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery()
                    .eq(SysUser::getId, sysUser.getId()));
            sysUserServiceOne.setNickname(params.getNickname());
            sysUserService.updateById(sysUserServiceOne);
            return R.ok().setMessage("用户昵称修改成功");
        }
        return R.err().setMessage("请登录后进行修改");
    }


    @PostMapping("/api/sys_user/register")
    @ResponseBody
    @ApiOperation(value = "用户注册")
    public R register(@Valid @RequestBody RegisterInputParam params, HttpServletRequest httpServletRequest) throws Exception {
            String phone = formatPhone(params.getPhone(), params.getCcode());
            String scode = params.getScode();
            // A wrong or expired code skips everything and reaches the final "code error" reply.
            if (sysSmsService.verifyCode(phone, scode)) {
                SysUser sysUserServiceOne = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery()
                        .eq(SysUser::getPhone, phone));
                // An account is created only when no user holds this prefixed phone. Unlike the
                // login path it goes through reg and takes the nickname from the request.
                if (sysUserServiceOne == null) {
                    SysUser sysUser = new SysUser().setPhone(phone).setUsername(phone)
                            .setPassword(DigestUtils.md5Hex(UUID.randomUUID().toString())).setNickname(params.getNickname());
                    sysUserService.reg(sysUser);
                    String token = sysUserService.openSession(sysUser, HttpUtils.getPhoneHeader(httpServletRequest));
                    sysUser.setPassword("");
                    sysUser.setToken(token);
                    return R.ok().setMessage("注册成功").setResult(sysUser);
                }
                return R.err().setMessage("当前用户名/手机号已存在！");
            }
        return R.err().setMessage("验证码错误");
    }

    @PostMapping("/api/sys_user/social_register")
    @ResponseBody
    @ApiOperation(value = "第三方账号注册")
    public R social_register(@Valid @RequestBody SocialRegisterInputParam params, HttpServletRequest httpServletRequest) throws IOException {
        String phone = formatPhone(params.getPhone(), params.getCcode());
        String scode = params.getScode();
        // After the code is verified, a user with this phone gets the social id linked; otherwise
        // a new user is built.
        if(sysSmsService.verifyCode(phone, scode)) {
            SysUser sysUserServiceOne = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery()
                    .eq(SysUser::getPhone, phone));
            if(sysUserServiceOne == null) {
                sysUserServiceOne = new SysUser();
            }
            // The type mapping is 1 WeChat id, 2 QQ id, 3 Weibo id and 4 Apple id. It must stay
            // the same as the one in social_login. Other values throw CustomException even though
            // the code was already accepted.
            switch (params.getType()) {
                case 1:
                    sysUserServiceOne.setWxId(params.getUniId());
                    break;
                case 2:
                    sysUserServiceOne.setQqId(params.getUniId());
                    break;
                case 3:
                    sysUserServiceOne.setWbId(params.getUniId());
                    break;
                case 4:
                    sysUserServiceOne.setAppleId(params.getUniId());
                    break;
                default:
                    throw new CustomException("社交类型参数错误！");
            }
            // A null id marks a user built just above. Only a new user gets phone, username,
            // random password and nickname; an existing user gets just the new social id through
            // updateById.
            if(sysUserServiceOne.getId() == null) {
                sysUserServiceOne.setPhone(phone).setUsername(phone).setPassword(DigestUtils.md5Hex(UUID.randomUUID().toString()))
                        .setNickname(params.getNickname());
                sysUserService.save(sysUserServiceOne);
            }else{
                sysUserService.updateById(sysUserServiceOne);
            }

            String token = sysUserService.openSession(sysUserServiceOne, HttpUtils.getPhoneHeader(httpServletRequest));
            sysUserServiceOne.setPassword("");
            sysUserServiceOne.setToken(token);
            return R.ok().setMessage("注册成功").setResult(sysUserServiceOne);
        }

        return R.err().setMessage("验证码错误");
    }



    @PostMapping("/api/sys_user/social_login")
    @ResponseBody
    @ApiOperation(value = "社交账号登录")
    public R social_login(@Valid @RequestBody SocialLoginInputParam params, HttpServletRequest httpServletRequest) throws IOException {

        // The lookup column depends on the type, with the same 1–4 mapping as social_register. Any
        // other type throws before querying.
        LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.<SysUser>lambdaQuery();
        switch (params.getType()) {
            case 1:
                queryWrapper.eq(SysUser::getWxId, params.getUniId());
                break;
            case 2:
                queryWrapper.eq(SysUser::getQqId, params.getUniId());
                break;
            case 3:
                queryWrapper.eq(SysUser::getWbId, params.getUniId());
                break;
            case 4:
                queryWrapper.eq(SysUser::getAppleId, params.getUniId());
                break;
            default:
                throw new CustomException("社交类型参数错误！");
        }

        SysUser sysUserServiceOne = sysUserService.getOne(queryWrapper);
        if (sysUserServiceOne != null) {
            String token = sysUserService.openSession(sysUserServiceOne, HttpUtils.getPhoneHeader(httpServletRequest));
            sysUserServiceOne.setPassword("");
            sysUserServiceOne.setToken(token);
            return R.ok().setResult(sysUserServiceOne);
        }else{
            // Not found returns an error carrying code 202 (HttpStatus.ACCEPTED), so a client can
            // tell "not registered" apart from other errors.
            return R.err().setCode(HttpStatus.ACCEPTED.value()).setMessage("不存在当前账号，请注册后使用");
        }
    }


    @PostMapping("/api/user/logoff")
    @ResponseBody
    @ApiOperation(value = "注销用户账号，不再使用")
    public R logoff(Principal principal) {
        if(principal != null) {
            // The cast requires the principal to be a JwtAuthenticationToken whose own principal
            // is a SysUser; otherwise it throws ClassCastException.
            JwtAuthenticationToken authenticationToken = (JwtAuthenticationToken) principal;
            SysUser sysUser = (SysUser)authenticationToken.getPrincipal();
            // Removes the row for the token's user id; other users cannot be targeted through this
            // endpoint.
            sysUserService.removeById(sysUser.getId());
            return R.ok().setMessage("用户注销成功");
        }
        return R.err().setMessage("请登录后进行注销");
    }


    @GetMapping("/list")
    @ResponseBody
    public R list(SysUser sysUser) {
        try {
            // Page number and size are bound from query parameters onto the SysUser entity.
            IPage<SysUser> sysUserPage = new Page<>(sysUser.getPageNo(), sysUser.getPageSize());
            // Building the wrapper from the entity turns its non-null fields into equality
            // conditions.
            QueryWrapper<SysUser> queryWrapper = new QueryWrapper<>(sysUser);
            String sortField = sysUser.getIsSortField();
            //排序字段直接拼入SQL，只接受列名形式
            queryWrapper.orderBy(sortField != null && sortField.matches("[A-Za-z0-9_.]+"), sysUser.getIsAsc(), sortField);
            sysUserPage = sysUserService.getBaseMapper().selectPage(sysUserPage, queryWrapper);
            // Password is nulled on every returned record, so no hash appears in the page.
            sysUserPage.getRecords().forEach(user -> user.setPassword(null));
            return R.ok().setPageResult(sysUserPage);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }


    @GetMapping("/api/sys_user/adminListAll")
    @ResponseBody
    public R adminListAll(SysUser sysUser) {
        try {
            // Selects users whose ttype is 4 and whose status is the normal code, with passwords
            // nulled before returning.
            List<SysUser> list = sysUserService.list(
                    Wrappers.<SysUser>lambdaQuery()
                            .eq(SysUser::getTtype, 4)
                            .eq(SysUser::getStatus, RC.B_NORMAL.code())
            );
            list.forEach(user -> user.setPassword(null));
            return R.ok().setResult(list);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }

    @PostMapping("/add")
    @ResponseBody
    public R add(@RequestBody @Validated(GroupAdd.class) SysUser sysUser) {
        try {
            // Validation uses the GroupAdd group. Any failure while saving is logged and reported
            // only as "add failed".
            sysUserService.save(sysUser);
            return R.ok().setMessage("新增成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("新增失败");
        }
    }

    @PutMapping("/edit")
    @ResponseBody
    public R edit(@RequestBody @Validated(GroupEdit.class) SysUser sysUser) {
        try {
            // Validation uses the GroupEdit group, and the row is updated by the id in the body.
            sysUserService.updateById(sysUser);
            return R.ok().setMessage("修改成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("修改失败");
        }
    }

    @DeleteMapping("/delete")
    @ResponseBody
    public R delete(@RequestBody @Validated(GroupDelete.class) SysUser sysUser) {
        try {
            // Deletes by the body's id after GroupDelete validation. Errors are logged and
            // reported as "delete failed".
            sysUserService.removeById(sysUser.getId());
            return R.ok().setMessage("删除成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("删除失败");
        }
    }

    /**
     * 格式化手机号码
     */
    private String formatPhone(String phone, String countryCode) {
        // A blank code is treated as "+86".
        if(StringUtils.isEmpty(countryCode)) {
            countryCode = "+86";//默认是国内
        }
        // Only one leading zero is removed: "0021" under a listed code becomes "021".
        if(!StringUtils.isEmpty(countryCode) && equalsCountry(countryCode) && phone.startsWith("0")) {
            phone = phone.substring(1, phone.length());
        }
        // Code and number are joined with no separator, e.g. "+86" and "13800000000" give
        // "+8613800000000".
        phone = countryCode + phone;
        return phone;
    }

    /**
     * 是否是特殊的国家代码
     */
    private boolean equalsCountry(String countryCode) {
        // The match is exact, so "64" without the plus does not match "+64".
        for(String s: specialCountry) {
            if(countryCode.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
