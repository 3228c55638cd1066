/*
 * Serves SMS region records under /api/base/sys_sms_country with a paged list, add, edit, single
 * delete and batch delete. The list takes paging, entity filter and sort field from the bound
 * SysSmsCountry. sortColumn only lets a name through that matches the table's key or a mapped
 * field. Edit reports failure both when an exception is thrown and when updateById returns false.
 * Each handler catches exceptions, logs their message and answers R.err with a fixed message, so
 * clients never see the underlying error.
 */
package com.galnelio.base.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysSmsCountry;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.entity.validated.GroupDelete;
import com.galnelio.base.entity.validated.GroupEdit;
import com.galnelio.base.service.ISysSmsCountryService;

import io.swagger.annotations.Api;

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
 * 短信地区管理 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/api/base/sys_sms_country")
@Api(tags = "用户相关")
public class SysSmsCountryController {
    /**
     * Each catch logs only the exception message, at warn level.
     */
    private final Logger logger = LoggerFactory.getLogger(SysSmsCountryController.class);

    @Autowired
    public ISysSmsCountryService sysSmsCountryService;

    /**
     * Resolves a client sort field against SysSmsCountry's table info. The key is checked before
     * the field list because MyBatis-Plus keeps it out of that list. A match by column or property
     * name returns the column, and anything else returns null.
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
     * 查询短信地区列表
     *
     * @param sysSmsCountry 短信地区
     */
    @GetMapping("/list")
    @ResponseBody
    public R list(SysSmsCountry sysSmsCountry) {
        try {
            // Page numbers start at 1: pageNo 3 with pageSize 10 covers rows 21 to 30.
            IPage<SysSmsCountry> sysSmsCountryPage = new Page<>(sysSmsCountry.getPageNo(), sysSmsCountry.getPageSize());
            // Filled fields of the bound entity become equality conditions; a request with no
            // filters lists every row.
            QueryWrapper<SysSmsCountry> queryWrapper = new QueryWrapper<>(sysSmsCountry);
            String sortColumn = sortColumn(SysSmsCountry.class, sysSmsCountry.getIsSortField());
            // With sortColumn null the condition is false and the query stays unordered; otherwise
            // isAsc picks the direction.
            queryWrapper.orderBy(sortColumn != null, sysSmsCountry.getIsAsc(), sortColumn);
            // selectPage runs a count and a select, so the returned page carries total and pages
            // along with the records.
            sysSmsCountryPage = sysSmsCountryService.getBaseMapper().selectPage(sysSmsCountryPage, queryWrapper);
            return R.ok().setPageResult(sysSmsCountryPage);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("系统错误");
        }
    }

    /**
     * 新增
     *
     * @param sysSmsCountry 短信地区
     */
    @PostMapping("/add")
    @ResponseBody
    public R add(@RequestBody @Validated(value = GroupAdd.class) SysSmsCountry sysSmsCountry) {
        try {
            // GroupAdd constraints are checked before this body runs, and a violation is thrown
            // outside this try.
            sysSmsCountryService.save(sysSmsCountry);
            return R.ok().setMessage("新增成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("新增失败");
        }
    }

    /**
     * 编辑
     *
     * @param sysSmsCountry 短信地区
     */
    @PutMapping("/edit")
    @ResponseBody
    public R edit(@RequestBody @Validated(value = GroupEdit.class) SysSmsCountry sysSmsCountry) {
        try {
            // Updates the row matching the entity's id; no such row ends in 修改失败.
            if (!sysSmsCountryService.updateById(sysSmsCountry)) {
                return R.err().setMessage("修改失败");
            }
            return R.ok().setMessage("修改成功");
        } catch (Exception e) {
            // An exception gives the same message as a missed update, so the log is the only way
            // to tell them apart.
            logger.warn(e.getMessage());
            return R.err().setMessage("修改失败");
        }
    }

    /**
     * 删除
     *
     * @param sysSmsCountry 短信地区
     */
    @DeleteMapping("/delete")
    @ResponseBody
    public R delete(@RequestBody @Validated(value = GroupDelete.class) SysSmsCountry sysSmsCountry) {
        try {
            // Deletes by the id validated under GroupDelete; no check is made whether a row was
            // removed.
            sysSmsCountryService.removeById(sysSmsCountry.getId());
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
            // Expects a JSON array body such as [4, 9] and removes those ids in one call; any
            // exception ends in 批量删除失败.
            sysSmsCountryService.removeByIds(ids);
            return R.ok().setMessage("批量删除成功");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return R.err().setMessage("批量删除失败");
        }
    }

}
