/*
 * Serves SMS records under /api/base/sys-sms with a paged, filterable, sortable list plus add and
 * edit; no delete endpoint is mapped. The list builds its query like the other controllers here: a
 * Page from pageNo and pageSize, a QueryWrapper from the bound SysSms, and an ORDER BY only when
 * sortColumn resolves the requested field. Each handler logs a failure's message at warn level and
 * returns R.err with a fixed text.
 */
package com.galnelio.base.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysSms;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupEdit;
import com.galnelio.base.service.ISysSmsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 短信管理 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/api/base/sys-sms")
public class SysSmsController {
    private final Logger logger = LoggerFactory.getLogger(SysSmsController.class);

    @Autowired
    public ISysSmsService sysSmsService;

    /**
     * Maps a sort field to a column of SysSms's table by checking the key first, then each mapped
     * field by column or property name. It returns null when nothing matches, and no ORDER BY is
     * added then.
     */
    private static String sortColumn(Class<?> entityClass, String field) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(entityClass);
        if (field == null || tableInfo == null) {
            return null;
        }
        if (field.equals(tableInfo.getKeyColumn()) || field.equals(tableInfo.getKeyProperty())) {
            return tableInfo.getKeyColumn();
        }
        for (TableFieldInfo fieldInfo : tableInfo.getFieldList()) {
            if (field.equals(fieldInfo.getColumn()) || field.equals(fieldInfo.getProperty())) {
                return fieldInfo.getColumn();
            }
        }
        return null;
    }

    /**
     * 查询短信列表
     *
     * @param sysSms 短信
     */
    @GetMapping("/list")
    @ResponseBody
    public R list(SysSms sysSms) {
        try {
            // pageNo 1 with pageSize 20 returns the first twenty matching rows.
            IPage<SysSms> sysSmsPage = new Page<>(sysSms.getPageNo(), sysSms.getPageSize());
            // Non-null fields of the bound SysSms become equality conditions, so an empty one
            // lists everything.
            QueryWrapper<SysSms> queryWrapper = new QueryWrapper<>(sysSms);
            String sortColumn = sortColumn(SysSms.class, sysSms.getIsSortField());
            queryWrapper.orderBy(sortColumn != null, sysSms.getIsAsc(), sortColumn);
            // Calls the mapper directly rather than the service's page; selectPage still counts
            // the rows and fills total and pages.
            sysSmsPage = sysSmsService.getBaseMapper().selectPage(sysSmsPage, queryWrapper);
            return R.ok().setPageResult(sysSmsPage);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }

    /**
     * 新增
     *
     * @param sysSms 短信
     */
    @PostMapping("/add")
    @ResponseBody
    public R add(@RequestBody @Validated(value = GroupAdd.class) SysSms sysSms) {
        try {
            // Group validation for GroupAdd happens before this body, so a constraint failure
            // never reaches this catch.
            sysSmsService.save(sysSms);
            return R.ok().setMessage("新增成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("新增失败");
        }
    }

    /**
     * 编辑
     *
     * @param sysSms 短信
     */
    @PutMapping("/edit")
    @ResponseBody
    public R edit(@RequestBody @Validated(value = GroupEdit.class) SysSms sysSms) {
        try {
            // Success is reported once updateById returns without throwing.
            sysSmsService.updateById(sysSms);
            return R.ok().setMessage("修改成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("修改失败");
        }
    }
}
