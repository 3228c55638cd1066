/*
 * Account record that also implements Spring Security's UserDetails, so the same object can be
 * stored, checked by the framework and used as the principal. It keeps per-platform social ids,
 * wxOpenid and sessionKey next to the password, and leaves the inherited paging fields out of
 * equals.
 */
package com.galnelio.base.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;
import com.galnelio.base.utils.RC;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 系统用户
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class SysUser extends PageParam implements UserDetails {
    @NotNull(message = "id不能为空", groups = {GroupEdit.class, GroupDelete.class})
    private Integer id;
    @NotBlank(message = "用户名不能为空", groups = GroupAdd.class)
    private String username;
    @NotBlank(message = "密码不能为空", groups = GroupAdd.class)
    private String password;
    private String nickname;
    private String phone;
    private String icon;
    private Integer sex;
    private Integer ttype;//用户类型 4 管理员
    private Integer status;
    private LocalDateTime last_login;
    private String wxOpenid;
    private String sessionKey;
    private String wxId;
    private String qqId;
    private String wbId;
    private String appleId;

    /**
     * token and authorities are filled at runtime and are kept out of the table by exist = false.
     */
    @TableField(exist = false)
    private String token;
    @TableField(exist = false)
    private List<SimpleGrantedAuthority> authorities;

    /**
     * Account expiry, locking and credential expiry are not tracked, so these three always return
     * true and only isEnabled can block a user.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // A user is enabled only when status equals the normal code; a null status gives false.
        return RC.B_NORMAL.code().equals(status);
    }
}
