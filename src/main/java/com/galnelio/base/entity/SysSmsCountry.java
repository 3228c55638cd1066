/*
 * Country calling-code entry. id is required for edit and delete, and name and ccode for add only.
 * The paging fields from PageParam stay out of equality.
 */
package com.galnelio.base.entity;

import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 短信国别
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class SysSmsCountry extends PageParam {
    @NotNull(message = "id不能为空", groups = {GroupEdit.class, GroupDelete.class})
    private Integer id;
    @NotBlank(message = "国家名称不能为空", groups = GroupAdd.class)
    private String name;
    @NotBlank(message = "国家号码不能为空", groups = GroupAdd.class)
    private String ccode;//如 +86
    private Integer status;
}
