/*
 * Paging and sorting fields for list entities, defaulting to page 1, size 10, ascending. exist =
 * false keeps them out of the SQL that MyBatis-Plus builds for subclasses.
 */
package com.galnelio.base.entity;

import com.baomidou.mybatisplus.annotation.TableField;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 列表接口的分页与排序参数，不对应表字段
 */
@Data
@Accessors(chain = true)
public class PageParam {
    @TableField(exist = false)
    private Integer pageNo = 1;
    @TableField(exist = false)
    private Integer pageSize = 10;
    @TableField(exist = false)
    private String isSortField;
    @TableField(exist = false)
    private Boolean isAsc = true;
}
