/*
 * Boots the Spring application and registers the mapper interfaces in the mapper package with
 * MyBatis. It also supplies one MyBatis-Plus interceptor whose pagination inner interceptor turns
 * IPage queries into a count query plus a limited page query.
 */
package com.galnelio.base;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@MapperScan("com.galnelio.base.mapper")
public class BaseApplication {

    public static void main(String[] args) {
        SpringApplication.run(BaseApplication.class, args);
    }

    /**
     * 分页插件，分页结果带总数。MyBatis 创建时取用它，因此建表脚本先于一切查询执行
     */
    @Bean
    @DependsOnDatabaseInitialization
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The pagination inner interceptor is what fills the total and page count that
        // R.setPageResult reads from the page.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }
}
