package com.galnelio.base.entity.validated;

/**
 * @Description: 校验分组-登录
 */
public interface GroupLogin {
}
