package com.galnelio.base.entity.validated;

/**
 * @Description: 校验分组-修改
 */
public interface GroupEdit {
}
