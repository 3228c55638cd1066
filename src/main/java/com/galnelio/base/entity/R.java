package com.galnelio.base.entity;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;
import org.springframework.http.HttpStatus;

/**
 * 统一返回结果
 */
@Data
@Accessors(chain = true)
public class R {
    private Integer code;
    private String message;
    private Object result;

    public R() {
        code = HttpStatus.OK.value();
        message = "请求成功";
    }

    public static R ok() {
        return new R();
    }

    public static R err() {
        return new R().setCode(HttpStatus.INTERNAL_SERVER_ERROR.value()).setMessage("请求失败");
    }

    /**
     * 分页结果 {pageNo, pageSize, totalCount, totalPage, data}
     */
    public R setPageResult(IPage<?> page) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", page.getCurrent());
        map.put("pageSize", page.getSize());
        map.put("totalCount", page.getTotal());
        map.put("totalPage", page.getPages());
        map.put("data", page.getRecords());
        return setResult(map);
    }
}
