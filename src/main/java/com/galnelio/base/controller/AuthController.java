/*
 * Serves the admin front end's account endpoints. The menu and user-info handlers read the caller
 * from the JWT-authenticated principal and load that user's permissions through sub-selects on
 * sys_user_role and sys_role_permission. Registration rejects a username that already exists
 * before handing the user to the user service, and the download handler returns classpath files
 * from the templates folder as bytes. Permission rows count only when their status equals
 * RC.B_NORMAL's code: type 1 rows are menus and type 2 rows are actions under a menu. Most
 * handlers wrap their output in R; the doc page, the role JSON and the download do not.
 */
package com.galnelio.base.controller;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.galnelio.base.config.ss.configuration.JwtAuthenticationToken;
import com.galnelio.base.controller.param.LoginInputParam;
import com.galnelio.base.entity.R;
import com.galnelio.base.entity.SysMenuVo;
import com.galnelio.base.entity.SysPermission;
import com.galnelio.base.entity.SysRole;
import com.galnelio.base.entity.SysUser;
import com.galnelio.base.entity.validated.GroupAdd;
import com.galnelio.base.error.CustomException;
import com.galnelio.base.service.ISysPermissionService;
import com.galnelio.base.service.ISysRoleService;
import com.galnelio.base.service.ISysUserService;
import com.galnelio.base.utils.FileReader;
import com.galnelio.base.utils.RC;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags={"后台相关"})
@Controller
public class AuthController {

    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ISysPermissionService sysPermissionService;
    @Autowired
    private ISysRoleService sysRoleService;

    // The class is a plain @Controller and this method has no @ResponseBody, so the returned
    // string is resolved as a view name rather than written as the body; every other handler adds
    // @ResponseBody itself.
    @GetMapping("/api/db_doc")
    @ApiOperation(value="数据库设计")
    public String db_doc(){
        return "db-doc.html";
    }

    @GetMapping("/api/user/nav")
    @ResponseBody
    @ApiOperation(value="获取菜单")
    public R nav(Principal principal) {
        // An anonymous request gets an error R here, before the cast below could fail on null.
        if (principal==null) {
            return R.err().setMessage("请登录后进行注销");
        }
        // The cast expects the authentication to be a JwtAuthenticationToken whose principal is a
        // SysUser; any other Principal type throws ClassCastException.
        SysUser sysUser= (SysUser) ((JwtAuthenticationToken) principal).getPrincipal();

        // Selects normal type 1 (menu) permissions reachable through any of the user's roles;
        // because the IN sub-select tests each permission row, a menu linked through two roles
        // still appears once.
        List<SysPermission> sysPermissionList =sysPermissionService.list(Wrappers.<SysPermission>lambdaQuery()
                .inSql(SysPermission::getId,"select permission_id from sys_role_permission where role_id in (select role_id from sys_user_role where user_id ="+sysUser.getId()+")")
                .eq(SysPermission::getStatus, RC.B_NORMAL.code()).eq(SysPermission::getTtype,1));

        List<SysMenuVo> listVo =new ArrayList<>();
        // The flat list is copied into SysMenuVo with tname becoming name and parentId kept, so
        // the client can rebuild the tree itself.
        for(SysPermission  menu:sysPermissionList){
            SysMenuVo menuVo =new SysMenuVo();
            menuVo.setId(menu.getId());
            menuVo.setName(menu.getTname());
            menuVo.setParentId(menu.getParentId());
            menuVo.setComponent(menu.getComponent());
            menuVo.setPath(menu.getPath());
            menuVo.setRedirect(menu.getRedirect());
            menuVo.setTarget(menu.getTarget());
            menuVo.setMeta(menu.getMeta());
            listVo.add(menuVo);
        }

        return R.ok().setResult(listVo);
    }

    @GetMapping("/api/role")
    @ResponseBody
    @ApiIgnore
    public String role(Principal principal) {
        System.out.println(principal);
        String json =null;
        try {
            // The file's text is returned as the body; if reading fails, the stack trace is
            // printed and null is returned.
            json = FileReader.jsonRead(new ClassPathResource("json/role.json").getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    @PostMapping("/api/auth/login")
    @ResponseBody
    @ApiOperation(value="用户登录")
    public R login(@RequestBody @Valid LoginInputParam params) {
        // The @Valid body is checked before this method runs, so a request that fails validation
        // never reaches it.
        return R.ok();
    }

    @PostMapping("/api/auth/register")
    @ResponseBody
    @ApiOperation(value="用户注册")
    public R register(@RequestBody @Validated(GroupAdd.class) SysUser sysUser) {
        // The duplicate check runs inside the try, so an existing username becomes an error R
        // carrying the exception's message, the same path as any failure thrown by reg.
        SysUser sysUserServiceOne = sysUserService.getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getUsername,sysUser.getUsername()));
        try {
            if(sysUserServiceOne!=null){
                throw new CustomException("当前用户名已存在！");
            }
            sysUserService.reg(sysUser);
            return R.ok().setMessage("注册成功");
        } catch (Exception e) {
            return R.err().setMessage(e.getMessage());
        }
    }

    @ApiIgnore
    @PostMapping("/api/auth/2step-code")
    @ResponseBody
    public R step_code() {
        // Always answers with result {stepCode: 1}.
        R httpResp = new R();
        Map<String, Object> map = new HashMap<>();
        map.put("stepCode", 1);
        httpResp.setResult(map);
        return httpResp;
    }




    /**
     * 文件下载接口
     */
    @GetMapping("/api/auth/file")
    @ResponseBody
    public ResponseEntity<byte[]> download(String templateName) throws IOException {
        // ClassPathResource cleans the path and drops a leading slash, so "/templates/a.xlsx"
        // becomes "templates/a.xlsx" and passes the prefix check, while "static/a.js" is refused
        // with FileNotFoundException.
        ClassPathResource classPathResource = new ClassPathResource(templateName);
        //只允许下载 templates 目录下的文件
        if (!classPathResource.getPath().startsWith("templates/")) {
            throw new FileNotFoundException(templateName);
        }
        String filename=classPathResource.getFilename();
        // getInputStream throws FileNotFoundException when no such resource exists on the
        // classpath.
        InputStream inputStream = classPathResource.getInputStream();
        try {
            byte[] bytes = FileCopyUtils.copyToByteArray(inputStream);
            //将下载下来的文件名设置为UTF-8
            String fileName = new String(filename.getBytes("UTF-8"),"iso-8859-1");
            HttpHeaders headers = new HttpHeaders();
            //指定返回的类型为下载路数据流类型方便前台进行接收
            headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
            //指定课扩展的文件名
            headers.setContentDispositionFormData("attachment", fileName);
            //设置返回信息
            return new ResponseEntity<byte[]>(bytes, headers, HttpStatus.CREATED);
        }finally {
            // The stream is closed in finally whether or not copying succeeded.
            if(inputStream != null){
                inputStream.close();
            }
        }
    }


    @GetMapping("/api/user/info")
    @ResponseBody
    public R info(Principal principal) {
        if (principal == null) {
            return R.err().setMessage("找不到当前用户信息");
        }
        SysUser sysUser= (SysUser) ((JwtAuthenticationToken) principal).getPrincipal();
        // With false as the second argument, getOne returns the first match instead of throwing,
        // so a user holding several normal roles has only one of them reported.
        SysRole sysRole = sysRoleService.getOne(Wrappers.<SysRole>lambdaQuery()
                .inSql(SysRole::getId,"select role_id from sys_user_role where user_id ="+sysUser.getId())
                .eq(SysRole::getStatus, RC.B_NORMAL.code()),false);

        List<Map<String,Object>> permissionmapList = new ArrayList<>();

        Map<String, Object> rolemap = new HashMap<>();
        // Without a normal role, rolemap stays empty and carries no permissions key.
        if(sysRole!=null){
            rolemap.put("id", sysRole.getRoleCode());
            rolemap.put("name",sysRole.getRoleName());
            rolemap.put("describe",sysRole.getMemo());
            rolemap.put("status",sysRole.getStatus());

            // Lists every normal child menu (parentId > 0) regardless of role; the role filter is
            // applied only to the actions queried per menu below.
            List<SysPermission> sysPermissionList = sysPermissionService.list(Wrappers.<SysPermission>lambdaQuery().eq(SysPermission::getStatus,RC.B_NORMAL.code()).gt(SysPermission::getParentId,0)
            .eq(SysPermission::getTtype,1));

            for(SysPermission sysPermission :sysPermissionList){
                Map<String, Object> permissionmap = new HashMap<>();

                // Runs one query per menu for the role's normal type 2 actions whose parent is
                // that menu.
                List<SysPermission> subPermissionList = sysPermissionService.list(Wrappers.<SysPermission>lambdaQuery().inSql(SysPermission::getId,"select permission_id from sys_role_permission where role_id ="+sysRole.getId()).eq(SysPermission::getTtype,2)
                        .eq(SysPermission::getStatus,RC.B_NORMAL.code()).eq(SysPermission::getParentId,sysPermission.getId()));

                List<Map<String,Object>> actionEntitySetList = new ArrayList<>();
                for(SysPermission  permission:subPermissionList){
                    Map<String, Object> actionEntitySetmap = new HashMap<>();
                    actionEntitySetmap.put("action",permission.getPermissionCode());
                    actionEntitySetmap.put("describe",permission.getTitle());
                    // booleanValue() unboxes, so a null defaultCheck throws NullPointerException.
                    actionEntitySetmap.put("defaultCheck",permission.getDefaultCheck().booleanValue());

                    actionEntitySetList.add(actionEntitySetmap);
                }

                permissionmap.put("roleId",sysRole.getRoleCode());
                permissionmap.put("permissionName",sysPermission.getTitle());
                // permissionId carries tname, the same value nav sends as a menu's name.
                permissionmap.put("permissionId",sysPermission.getTname());
                permissionmap.put("actionEntitySet", actionEntitySetList);

                permissionmapList.add(permissionmap);

            }

            rolemap.put("permissions",permissionmapList);
        }
        Map<String, Object> map = new HashMap<>();
            map.put("id", sysUser.getId());
            map.put("name", sysUser.getNickname());
            map.put("username", sysUser.getUsername());

            // A null or empty icon falls back to a fixed default image.
            String avatar = StringUtils.isEmpty(sysUser.getIcon())?"https://gw.alipayobjects.com/zos/rmsportal/jZUIxmJycoymBprLOUbT.png":sysUser.getIcon();
            map.put("avatar",avatar);
            map.put("status", sysUser.getStatus());
            map.put("telephone", sysUser.getPhone());
            map.put("lastLoginIp",sysUser.getLast_login());
            // From here on the values are fixed literals, not read from sysUser.
            map.put("lastLoginTime", 1534837621348L);
            map.put("creatorId", "admin");
            map.put("createTime",  1497160610259L);
            map.put("deleted", 0);
            map.put("roleId", "admin");
            map.put("lang", "'zh-CN");
            map.put("token",22);
            map.put("role", rolemap);

        return R.ok().setResult(map);
    }

    @ApiIgnore
    @PostMapping("/api/auth/error")
    @ResponseBody
    public R step_error() throws Exception {
        // Always throws a checked Exception, so the response comes from the application's
        // exception handling.
        throw new Exception("自定义错误");
    }

}
