/*
 * Role record with paging fields from PageParam. Validation groups require id for edit and delete,
 * and roleName and roleCode for add only. callSuper = false leaves the paging fields out of equals
 * and hashCode.
 */
package com.galnelio.base.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 系统角色
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class SysRole extends PageParam {
    @NotNull(message = "id不能为空", groups = {GroupEdit.class, GroupDelete.class})
    private Integer id;
    @NotBlank(message = "角色名称不能为空", groups = GroupAdd.class)
    private String roleName;
    @NotBlank(message = "角色编码不能为空", groups = GroupAdd.class)
    private String roleCode;
    private String memo;
    private Integer status;

    /**
     * This holds the ids of the users assigned to the role. It is filled at runtime and is not a
     * table column.
     */
    @TableField(exist = false)
    private List<String> roleUsersId;//角色下的用户id
}
