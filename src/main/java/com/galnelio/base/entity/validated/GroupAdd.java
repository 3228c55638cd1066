package com.galnelio.base.entity.validated;

/**
 * @Description: 校验分组-增加
 */
public interface GroupAdd {
}
