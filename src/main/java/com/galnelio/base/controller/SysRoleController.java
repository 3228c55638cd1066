/*
 * Serves role endpoints under /api/base/sys-role on MyBatis-Plus services: a paged role list, a
 * role-to-menu-to-button tree, add, edit, delete and batch delete. Both listing endpoints build
 * the query the same way. They make a Page from the request's pageNo and pageSize and a
 * QueryWrapper from the bound SysRole, and they add an ORDER BY only when sortColumn resolves the
 * requested field. Add and edit save the role and then its sys_user_role rows inside one
 * transaction. The handlers that reach the database catch every exception, log its message and
 * answer R.err with a fixed text.
 */
package com.galnelio.base.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.galnelio.base.controller.param.PermissionEditInputParam;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysPermission;
import com.galnelio.base.entity.SysRole;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.SysUserRole;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;
import com.galnelio.base.service.ISysPermissionService;
import com.galnelio.base.service.ISysRoleService;
import com.galnelio.base.service.ISysUserRoleService;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.utils.RC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/base/sys-role")
public class SysRoleController {
    /**
     * Each catch passes only e.getMessage() here, so no stack trace reaches the log.
     */
    private final Logger logger = LoggerFactory.getLogger(SysRoleController.class);

    @Autowired
    public ISysRoleService sysRoleService;

    /**
     * Used only by list, to find the users linked to each role.
     */
    @Autowired
    public ISysUserService sysUserService;

    /**
     * Written by add and edit, one SysUserRole row per user id sent with the role.
     */
    @Autowired
    public ISysUserRoleService sysUserRoleService;
    /**
     * Used only by premissionList, to load enabled menus and the buttons under each.
     */
    @Autowired
    public ISysPermissionService sysPermissionService;

    /**
     * Turns a client-supplied sort field into a real column of the entity's table. It returns null
     * when the field is null, the class has no MyBatis-Plus table info, or nothing matches. A
     * match on either the column name or the Java property name returns the column name, so only
     * mapped columns can reach ORDER BY. An unknown name such as foo returns null, and the query
     * stays unsorted.
     */
    private static String sortColumn(Class<?> entityClass, String field) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(entityClass);
        if (field == null || tableInfo == null) {
            return null;
        }
        // The primary key is tested on its own because MyBatis-Plus keeps it out of getFieldList.
        if (field.equals(tableInfo.getKeyColumn()) || field.equals(tableInfo.getKeyProperty())) {
            return tableInfo.getKeyColumn();
        }
        // Fields are scanned in table-info order and the first match on column or property wins.
        for (TableFieldInfo fieldInfo : tableInfo.getFieldList()) {
            if (field.equals(fieldInfo.getColumn()) || field.equals(fieldInfo.getProperty())) {
                return fieldInfo.getColumn();
            }
        }
        return null;
    }

    /**
     *权限管理，包含权限的角色列表
     *
     * @param sysRole 角色
     */

    @GetMapping("/premissionList")
    @ResponseBody
    public R premissionList(SysRole sysRole) {
        try {
            // MyBatis-Plus pages start at 1: pageNo 2 with pageSize 10 covers rows 11 to 20.
            IPage<SysRole> sysRolePage = new Page<>(sysRole.getPageNo(), sysRole.getPageSize());
            // The entity supplies the WHERE clause. Under MyBatis-Plus's default strategy its
            // non-null fields become equality conditions, so a SysRole with nothing set matches
            // every role.
            QueryWrapper<SysRole> queryWrapper = new QueryWrapper<>(sysRole);
            String sortColumn = sortColumn(SysRole.class, sysRole.getIsSortField());
            // A null column makes the condition false and adds no ORDER BY; otherwise isAsc
            // chooses ASC or DESC.
            queryWrapper.orderBy(sortColumn != null, sysRole.getIsAsc(), sortColumn);
            // page runs a count and a select, filling records, total and pages on the returned
            // page.
            sysRolePage = sysRoleService.page(sysRolePage, queryWrapper);
            ArrayList roleList = new ArrayList();
            // For each role on the page the menus and buttons are read again from the database.
            // The menu query does not use the role, so every role gets the same tree. With 10
            // roles and 5 menus this issues 10 × (1 + 5) = 60 list queries.
            sysRolePage.getRecords().forEach((role -> {
                //菜单
                List<SysPermission> sysPermissionMenuList = sysPermissionService.list(Wrappers.<SysPermission>lambdaQuery()
                        .eq(SysPermission::getStatus, RC.B_NORMAL.code())
                        .eq(SysPermission::getTtype,1)
                );
                ArrayList  permissionsList = new ArrayList<>();
                // Buttons of a menu are the enabled ttype 2 permissions whose parentId equals the
                // menu's id; a menu with none gets an empty actionEntitySet.
                sysPermissionMenuList.forEach((sysPermission -> {
                    //按钮列表
                    List<SysPermission> sysPermissionActionList = sysPermissionService.list(Wrappers.<SysPermission>lambdaQuery()
                            .eq(SysPermission::getStatus, RC.B_NORMAL.code())
                            .eq(SysPermission::getParentId, sysPermission.getId())
                            .eq(SysPermission::getTtype,2)
                    );
                    ArrayList  actionEntitySetList = new ArrayList<>();
                    sysPermissionActionList.forEach((actionEntitySet -> {
                        // defaultCheck is set to false for every button, whatever the role holds.
                        Map actionEntitySetMap = new HashMap();
                        actionEntitySetMap.put("id",actionEntitySet.getId());
                        actionEntitySetMap.put("action",actionEntitySet.getPermissionCode()); //按钮公式
                        actionEntitySetMap.put("describe",actionEntitySet.getTitle()); //按钮描述
                        actionEntitySetMap.put("defaultCheck",false); //是否默认选中
                        actionEntitySetMap.put("status",actionEntitySet.getStatus()); // 按钮状态

                        actionEntitySetList.add(actionEntitySetMap);
                    }));
                    // The roleId entry carries the role's name rather than its id, and actionList
                    // is the same fixed pair for every menu.
                    Map menuMap = new HashMap();
                    menuMap.put("id", sysPermission.getId());
                    menuMap.put("roleId", role.getRoleName());
                    menuMap.put("permissionName", sysPermission.getTitle());// 菜单名称
                    menuMap.put("permissionId", sysPermission.getId());
                    menuMap.put("status", sysPermission.getStatus());//菜单状态
                    menuMap.put("actionEntitySet", actionEntitySetList);// 按钮数组
                    menuMap.put("actionList", new String[]{"edit","delete"});//操作按钮
                    permissionsList.add(menuMap);
                }));
                // The role's memo is sent under the key describe.
                Map roleMap = new HashMap();
                roleMap.put("id", role.getId());
                roleMap.put("name", role.getRoleName());
                roleMap.put("roleCode", role.getRoleCode());
                roleMap.put("describe", role.getMemo());
                roleMap.put("status", role.getStatus());
                roleMap.put("permissions", permissionsList); //菜单数组
                roleList.add(roleMap);
            }));
            // totalPage is Page.getPages, the total divided by the size and rounded up: 25 roles
            // at size 10 gives 3.
            Map map = new HashMap();
            map.put("pageNo", sysRolePage.getCurrent());
            map.put("pageSize", sysRolePage.getSize());
            map.put("totalCount", sysRolePage.getTotal());
            map.put("totalPage", sysRolePage.getPages());
            map.put("data", roleList);
            return R.ok().setResult(map);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            // The client sees the same message whatever failed; only the log tells causes apart.
            return R.err().setMessage("系统错误");
        }
    }

    /**
     * 编辑权限
     *
     * @param params 参数
     */
    @PutMapping("/premissionEdit")
    @ResponseBody
    public R premissionEdit(PermissionEditInputParam params) {
        System.out.println(params);
        return R.ok();
    }

    /**
     * 查询角色列表
     *
     * @param sysRole 角色
     */
    @GetMapping("/list")
    @ResponseBody
    public R list(SysRole sysRole) {
        try {
            IPage<SysRole> sysRolePage = new Page<>(sysRole.getPageNo(), sysRole.getPageSize());
            QueryWrapper<SysRole> queryWrapper = new QueryWrapper<>(sysRole);
            String sortColumn = sortColumn(SysRole.class, sysRole.getIsSortField());
            queryWrapper.orderBy(sortColumn != null, sysRole.getIsAsc(), sortColumn);
            // Same paging, entity filter and sort handling as premissionList.
            sysRolePage = sysRoleService.page(sysRolePage, queryWrapper);
            // For each role, users are selected through an IN subquery on sys_user_role for that
            // role's id. Their ids are stored in roleUsersId, the list form that add and edit read
            // back.
            sysRolePage.getRecords().forEach(role -> {
                List<SysUser> sysUserList = sysUserService.list(Wrappers.lambdaQuery(SysUser.class)
                        .inSql(SysUser::getId, "select user_id from sys_user_role where role_id =" + role.getId())
                );
                List<String> ids = new ArrayList<>();
                // Ids are stored as strings, so user 7 becomes "7", matching the Integer.valueOf
                // parsing in add and edit.
                sysUserList.forEach(sysUser -> ids.add(String.valueOf(sysUser.getId())));
                role.setRoleUsersId(ids);
            });
            return R.ok().setPageResult(sysRolePage);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }

    /**
     * 新增
     *
     * @param sysRole 角色
     */
    @PostMapping("/add")
    @ResponseBody
    @Transactional
    public R add(@RequestBody @Validated(value = GroupAdd.class) SysRole sysRole) {
        // GroupAdd validation runs before this body; a failing constraint is thrown before the try
        // and never reaches the catch below.
        try {
            // The link rows below read sysRole.getId() after this save, so the id must be set on
            // sysRole by then.
            sysRoleService.save(sysRole);
            // roleUsersId must not be null. Each entry must parse as an integer, or the catch
            // rolls the role and its links back and reports 新增失败.
            sysRole.getRoleUsersId().forEach(id -> {
                sysUserRoleService.save(new SysUserRole().setRoleId(sysRole.getId()).setUserId(Integer.valueOf(id)));
            });
            return R.ok().setMessage("新增成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            // The exception is swallowed, so the @Transactional proxy sees a normal return.
            // Marking rollback-only is what undoes the role and any links already saved.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return R.err().setMessage("新增失败");
        }
    }

    /**
     * 编辑
     *
     * @param sysRole 角色
     */
    @PutMapping("/edit")
    @ResponseBody
    @Transactional
    public R edit(@RequestBody @Validated(value = GroupEdit.class) SysRole sysRole) {
        try {
            // Updates the role row with sysRole's id before its links are replaced.
            sysRoleService.updateById(sysRole);
            // Links are replaced, not merged. All existing rows for this role are removed before
            // the new ones are inserted, so an empty roleUsersId leaves the role with no users; a
            // missing or non-numeric one rolls the whole edit back.
            sysUserRoleService.remove(new QueryWrapper<SysUserRole>().lambda().eq(SysUserRole::getRoleId, sysRole.getId()));
            sysRole.getRoleUsersId().forEach(id -> {
                sysUserRoleService.save(new SysUserRole().setRoleId(sysRole.getId()).setUserId(Integer.valueOf(id)));
            });
            return R.ok().setMessage("修改成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            // Rolls back the role update and the link removal as well, so a failed edit keeps the
            // old links.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return R.err().setMessage("修改失败");
        }
    }

    /**
     * 删除
     *
     * @param sysRole 角色
     */
    @DeleteMapping("/delete")
    @ResponseBody
    public R delete(@RequestBody @Validated(value = GroupDelete.class) SysRole sysRole) {
        try {
            // Runs without a transaction annotation; a single removeById with the validated id.
            sysRoleService.removeById(sysRole.getId());
            return R.ok().setMessage("删除成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("删除失败");
        }
    }

    /**
     * 批量删除
     */
    @DeleteMapping("/batchDelete")
    @ResponseBody
    public R batchDelete(@RequestBody List<Integer> ids) {
        try {
            // Takes a JSON array body such as [3, 7] and removes those role ids in one call.
            sysRoleService.removeByIds(ids);
            return R.ok().setMessage("批量删除成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("批量删除失败");
        }
    }

}
