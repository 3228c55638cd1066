package com.galnelio.base.entity.validated;

/**
 * @Description: 校验分组-查询
 */
public interface GroupQuery {
}
