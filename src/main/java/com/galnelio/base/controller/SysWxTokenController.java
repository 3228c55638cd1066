/*
 * Exposes CRUD endpoints for SysWxToken records. Each one delegates to ISysWxTokenService, and any
 * exception thrown in a handler body is logged at warn level and turned into an R error with a
 * fixed message. For listing, request parameters are bound onto a SysWxToken. That entity supplies
 * the paging values, equality filters from its non-null mapped fields, and an optional sort field
 * and direction. The sort field is converted to a column and applied only when isSortableField
 * accepts it. Add, edit and delete bodies are checked against their validation group before the
 * handler runs.
 */
package com.galnelio.base.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysWxToken;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;
import com.galnelio.base.service.ISysWxTokenService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 微信 token 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/api/base/sys-wx-token")
public class SysWxTokenController {

    private final Logger logger = LoggerFactory.getLogger(SysWxTokenController.class);

    /**
     * Public and field-injected; all handler persistence goes through it.
     */
    @Autowired
    public ISysWxTokenService sysWxTokenService;

    @GetMapping("/list")
    @ResponseBody
    public R list(SysWxToken sysWxToken) {
        try {
            IPage<SysWxToken> sysWxTokenPage = new Page<>(sysWxToken.getPageNo(), sysWxToken.getPageSize());
            // Under MyBatis-Plus defaults, each non-null mapped property of the bound entity
            // becomes an equality condition.
            QueryWrapper<SysWxToken> queryWrapper = new QueryWrapper<>(sysWxToken);
            // May be null; isSortableField then returns false and no ordering is added.
            String sortField = sysWxToken.getIsSortField();
            // Ordering is added only when sortField names a mapped column (any case) or entity
            // property; a property is ordered by its column. Other values are dropped, so request
            // text never reaches ORDER BY unchecked.
            String sortColumn = TableInfoHelper.getTableInfo(SysWxToken.class).getFieldList().stream()
                    .filter(fieldInfo -> fieldInfo.getProperty().equals(sortField))
                    .map(TableFieldInfo::getColumn).findFirst().orElse(sortField);
            // The first argument gates the clause, so a rejected field leaves the query unordered;
            // getIsAsc picks the direction.
            queryWrapper.orderBy(isSortableField(sortField), sysWxToken.getIsAsc(), sortColumn);

            // Fills the page with the matching records and the total count for R.setPageResult.
            sysWxTokenPage = sysWxTokenService.page(sysWxTokenPage, queryWrapper);
            return R.ok().setPageResult(sysWxTokenPage);
        } catch (Exception e) {
            // Only the message is logged, without the stack trace.
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }

    @PostMapping("/add")
    @ResponseBody
    public R add(@RequestBody @Validated(GroupAdd.class) SysWxToken sysWxToken) {
        try {
            sysWxTokenService.save(sysWxToken);
            return R.ok().setMessage("新增成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("新增失败");
        }
    }

    @PutMapping("/edit")
    @ResponseBody
    public R edit(@RequestBody @Validated(GroupEdit.class) SysWxToken sysWxToken) {
        try {
            // Targets the row by id; under the default field strategy, null properties leave their
            // columns unchanged.
            sysWxTokenService.updateById(sysWxToken);
            return R.ok().setMessage("修改成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("修改失败");
        }
    }

    @DeleteMapping("/delete")
    @ResponseBody
    public R delete(@RequestBody @Validated(GroupDelete.class) SysWxToken sysWxToken) {
        try {
            // Only the id from the body is used.
            sysWxTokenService.removeById(sysWxToken.getId());
            return R.ok().setMessage("删除成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("删除失败");
        }
    }

    @DeleteMapping("/batchDelete")
    @ResponseBody
    public R batchDelete(@RequestBody List<Integer> ids) {
        try {
            sysWxTokenService.removeByIds(ids);
            return R.ok().setMessage("批量删除成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("批量删除失败");
        }
    }

    /**
     * Accepts a name that matches the key or any mapped column case-insensitively, or a property
     * with exact case. For example, an upper-cased column name passes, but an upper-cased property
     * name fails unless it also matches a column.
     */
    private boolean isSortableField(String field) {
        if (field == null) {
            return false;
        }
        TableInfo tableInfo = TableInfoHelper.getTableInfo(SysWxToken.class);
        // Null when SysWxToken is not registered with MyBatis-Plus; treated as not sortable.
        if (tableInfo == null) {
            return false;
        }
        // Checked separately because the key is not part of getFieldList.
        if (field.equalsIgnoreCase(tableInfo.getKeyColumn()) || field.equals(tableInfo.getKeyProperty())) {
            return true;
        }
        for (TableFieldInfo fieldInfo : tableInfo.getFieldList()) {
            if (field.equalsIgnoreCase(fieldInfo.getColumn()) || field.equals(fieldInfo.getProperty())) {
                return true;
            }
        }
        return false;
    }

}
