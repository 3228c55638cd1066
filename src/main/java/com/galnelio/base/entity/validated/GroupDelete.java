package com.galnelio.base.entity.validated;

/**
 * @Description: 校验分组-删除
 */
public interface GroupDelete {
}
