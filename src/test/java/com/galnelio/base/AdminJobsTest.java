/*
 * Exercises the admin endpoints over real HTTP as a freshly logged-in user. It covers CRUD for
 * users, roles, SMS records, SMS countries and WeChat tokens, plus paging totals, sort-field
 * handling, the permission tree and request validation. Every test uses the token from the login
 * step. The private helpers unwrap the common reply shape: result for a page, result.data rows for
 * a column, and message for a write. Tests read rows back through a filter to get the generated
 * ids they later edit or delete.
 */
package com.galnelio.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnelio.base.entity.SysSmsCountry;
import com.galnelio.base.service.ISysSmsCountryService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 后台管理：用户、角色与权限树、短信记录、短信国别、微信 token
 */
class AdminJobsTest extends ApiTestBase {

    /**
     * Used to insert rows directly, bypassing the API, when a test needs many records at once.
     */
    @Autowired
    ISysSmsCountryService sysSmsCountryService;

    /**
     * Access token for admin_user, replaced before every test.
     */
    private String token;

    @BeforeEach
    void login() throws Exception {
        // admin_user is registered again before each test. Once the name exists, registration is
        // refused, but login with the same derived password still returns a token.
        token = registerAndLogin("admin_user");
    }

    /**
     * Returns the result object of a GET, which for list endpoints carries data, totalCount and
     * totalPage.
     */
    private JSONObject page(String path) throws Exception {
        return json("GET", path, token, null).getJSONObject("result");
    }

    /**
     * Collects one field from every row of result.data in page order; over two rows the field
     * username gives [crud_b, crud_a], and a missing field contributes null.
     */
    private List<Object> column(String path, String field) throws Exception {
        List<Object> values = new ArrayList<>();
        page(path).getJSONArray("data").forEach(row -> values.add(((JSONObject) row).get(field)));
        return values;
    }

    /**
     * Sends a write with the admin token and returns only the reply message, which is what the
     * CRUD assertions compare.
     */
    private String send(String method, String path, String body) throws Exception {
        return json(method, path, token, body).getString("message");
    }

    /**
     * Twenty-three rows with status 5 are saved so that filter isolates them from other countries.
     * Page 3 at size 10 must report totalCount 23, totalPage ceil(23/10) = 3, and hold the last 23
     * - 20 = 3 rows.
     */
    @Test
    void pageTotalsComeFromTheDatabase() throws Exception {
        List<SysSmsCountry> countries = new ArrayList<>();
        for (int i = 0; i < 23; i++) {
            countries.add(new SysSmsCountry().setName("page-" + i).setCcode("+9").setStatus(5));
        }
        sysSmsCountryService.saveBatch(countries);
        JSONObject page = page("/api/base/sys_sms_country/list?status=5&pageNo=3&pageSize=10");
        assertThat(page.getLong("totalCount")).isEqualTo(23);
        assertThat(page.getLong("totalPage")).isEqualTo(3);
        assertThat(page.getJSONArray("data")).hasSize(3);
    }

    @Test
    void usersListAddEditDelete() throws Exception {
        // The bare /add, /list, /edit and /delete paths are the user endpoints. Both users share
        // nickname A, so one filter returns just this pair.
        assertThat(send("POST", "/add", "{\"username\":\"crud_a\",\"password\":\"x\",\"nickname\":\"A\"}")).isEqualTo("新增成功");
        send("POST", "/add", "{\"username\":\"crud_b\",\"password\":\"x\",\"nickname\":\"A\"}");
        // Sorting by username descending puts crud_b before crud_a.
        assertThat(column("/list?nickname=A&isSortField=username&isAsc=false", "username")).containsExactly("crud_b", "crud_a");
        // Passwords are blanked in list output, so every row's password is null.
        assertThat(column("/list?nickname=A", "password")).containsOnlyNulls();
        // A sort field with extra text after a semicolon is still answered with code 200 rather
        // than an error.
        assertThat(json("GET", "/list?isSortField=id;delete", token, null).getInteger("code")).isEqualTo(200);

        // The generated id is read back through the username filter; after the delete, the same
        // filter yields no rows.
        Object id = column("/list?username=crud_a", "id").get(0);
        assertThat(send("PUT", "/edit", "{\"id\":" + id + ",\"nickname\":\"B\"}")).isEqualTo("修改成功");
        assertThat(column("/list?username=crud_a", "nickname")).containsExactly("B");
        assertThat(send("DELETE", "/delete", "{\"id\":" + id + "}")).isEqualTo("删除成功");
        assertThat(column("/list?username=crud_a", "id")).isEmpty();

        // A user added with ttype 4 is the only one adminListAll returns, and it also comes back
        // without a password.
        send("POST", "/add", "{\"username\":\"crud_admin\",\"password\":\"x\",\"ttype\":4}");
        JSONArray admins = json("GET", "/api/sys_user/adminListAll", token, null).getJSONArray("result");
        assertThat(admins).extracting(row -> ((JSONObject) row).getString("username")).containsExactly("crud_admin");
        assertThat(admins.getJSONObject(0).getString("password")).isNull();
    }

    @Test
    void rolesKeepTheirUsersAndSortSafely() throws Exception {
        // The logged-in admin_user's id links the editor role to a user. The id is compared as a
        // string because roleUsersId comes back as a list of strings.
        Object userId = column("/list?username=admin_user", "id").get(0);
        assertThat(send("POST", "/api/base/sys-role/add", "{\"roleName\":\"编辑\",\"roleCode\":\"editor\",\"roleUsersId\":[\"" + userId + "\"]}")).isEqualTo("新增成功");
        send("POST", "/api/base/sys-role/add", "{\"roleName\":\"访客\",\"roleCode\":\"guest\",\"roleUsersId\":[]}");
        assertThat(column("/api/base/sys-role/list?roleCode=editor", "roleUsersId")).containsExactly(List.of(String.valueOf(userId)));
        // containsSubsequence checks relative order only, so any other roles in the table do not
        // break the descending roleCode check.
        assertThat(column("/api/base/sys-role/list?isSortField=roleCode&isAsc=false", "roleCode")).containsSubsequence("guest", "editor", "admin");
        // Snake-case role_code is accepted as well as camel-case roleCode, and the order is
        // ascending by default.
        assertThat(column("/api/base/sys-role/list?isSortField=role_code", "roleCode")).containsSubsequence("admin", "editor", "guest");
        // Trailing text after the sort field again yields code 200.
        assertThat(json("GET", "/api/base/sys-role/list?isSortField=role_code;drop", token, null).getInteger("code")).isEqualTo(200);

        Object editor = column("/api/base/sys-role/list?roleCode=editor", "id").get(0);
        // An edit that omits roleUsersId is refused and changes nothing, neither the name nor the
        // user links.
        assertThat(send("PUT", "/api/base/sys-role/edit", "{\"id\":" + editor + ",\"roleName\":\"编辑2\"}")).isEqualTo("修改失败");
        assertThat(column("/api/base/sys-role/list?roleCode=editor", "roleName")).containsExactly("编辑");
        assertThat(column("/api/base/sys-role/list?roleCode=editor", "roleUsersId")).containsExactly(List.of(String.valueOf(userId)));
        // Sending an explicit empty list succeeds and clears the links, so the column becomes one
        // empty list.
        assertThat(send("PUT", "/api/base/sys-role/edit", "{\"id\":" + editor + ",\"roleName\":\"编辑2\",\"roleUsersId\":[]}")).isEqualTo("修改成功");
        assertThat(column("/api/base/sys-role/list?roleCode=editor", "roleUsersId")).containsExactly(List.of());
        assertThat(send("DELETE", "/api/base/sys-role/delete", "{\"id\":" + editor + "}")).isEqualTo("删除成功");
        Object guest = column("/api/base/sys-role/list?roleCode=guest", "id").get(0);
        // batchDelete takes a bare JSON array of ids rather than an object.
        assertThat(send("DELETE", "/api/base/sys-role/batchDelete", "[" + guest + "]")).isEqualTo("批量删除成功");
        assertThat(column("/api/base/sys-role/list", "roleCode")).doesNotContain("editor", "guest");
    }

    @Test
    void permissionTreeHangsButtonsUnderMenus() throws Exception {
        // The admin role's first permission is the user-management menu, with its first button
        // action, edit, nested in actionEntitySet.
        JSONObject role = page("/api/base/sys-role/premissionList?roleCode=admin").getJSONArray("data").getJSONObject(0);
        JSONObject menu = role.getJSONArray("permissions").getJSONObject(0);
        assertThat(menu.getString("permissionName")).isEqualTo("用户管理");
        assertThat(menu.getJSONArray("actionEntitySet").getJSONObject(0).getString("action")).isEqualTo("edit");
    }

    @Test
    void smsRecordsListAddEdit() throws Exception {
        assertThat(send("POST", "/api/base/sys-sms/add", "{\"phone\":\"+8610000000001\",\"scode\":\"123456\",\"ttype\":2}")).isEqualTo("新增成功");
        // The plus sign is sent as %2B because a raw + in a query string is read as a space.
        Object id = column("/api/base/sys-sms/list?phone=%2B8610000000001", "id").get(0);
        assertThat(send("PUT", "/api/base/sys-sms/edit", "{\"id\":" + id + ",\"message\":\"checked\"}")).isEqualTo("修改成功");
        assertThat(column("/api/base/sys-sms/list?phone=%2B8610000000001", "message")).containsExactly("checked");
    }

    @Test
    void smsCountriesCrud() throws Exception {
        assertThat(send("POST", "/api/base/sys_sms_country/add", "{\"name\":\"日本\",\"ccode\":\"+81\"}")).isEqualTo("新增成功");
        send("POST", "/api/base/sys_sms_country/add", "{\"name\":\"韩国\",\"ccode\":\"+82\"}");
        Object japan = column("/api/base/sys_sms_country/list?ccode=%2B81", "id").get(0);
        assertThat(send("PUT", "/api/base/sys_sms_country/edit", "{\"id\":" + japan + ",\"name\":\"日本国\"}")).isEqualTo("修改成功");
        assertThat(column("/api/base/sys_sms_country/list?ccode=%2B81", "name")).containsExactly("日本国");
        assertThat(send("DELETE", "/api/base/sys_sms_country/delete", "{\"id\":" + japan + "}")).isEqualTo("删除成功");
        Object korea = column("/api/base/sys_sms_country/list?ccode=%2B82", "id").get(0);
        assertThat(send("DELETE", "/api/base/sys_sms_country/batchDelete", "[" + korea + "]")).isEqualTo("批量删除成功");
        // Both countries are gone: the renamed one is checked by name and the batch-deleted one by
        // code.
        assertThat(column("/api/base/sys_sms_country/list?name=日本国", "id")).isEmpty();
        assertThat(column("/api/base/sys_sms_country/list?ccode=%2B82", "id")).isEmpty();
    }

    @Test
    void wxTokensCrudAndCaseInsensitiveSort() throws Exception {
        // Two tokens with expiries 7200 and 60 make the sort order visible.
        assertThat(send("POST", "/api/base/sys-wx-token/add", "{\"accessToken\":\"tok-a\",\"expiresIn\":7200}")).isEqualTo("新增成功");
        send("POST", "/api/base/sys-wx-token/add", "{\"accessToken\":\"tok-b\",\"expiresIn\":60}");
        // The sort field is accepted as upper snake, lower snake or camel case. Ascending by
        // EXPIRES_IN puts tok-b (60) before tok-a (7200); descending gives the reverse.
        assertThat(column("/api/base/sys-wx-token/list?isSortField=EXPIRES_IN", "accessToken")).containsSubsequence("tok-b", "tok-a");
        assertThat(column("/api/base/sys-wx-token/list?isSortField=expires_in&isAsc=false", "accessToken")).containsSubsequence("tok-a", "tok-b");
        assertThat(column("/api/base/sys-wx-token/list?isSortField=expiresIn&isAsc=false", "accessToken")).containsSubsequence("tok-a", "tok-b");
        // A field followed by a space and a direction, sent as id%20desc, is still answered with
        // code 200.
        assertThat(json("GET", "/api/base/sys-wx-token/list?isSortField=id%20desc", token, null).getInteger("code")).isEqualTo(200);

        Object a = column("/api/base/sys-wx-token/list?accessToken=tok-a", "id").get(0);
        assertThat(send("PUT", "/api/base/sys-wx-token/edit", "{\"id\":" + a + ",\"accessToken\":\"tok-c\"}")).isEqualTo("修改成功");
        assertThat(send("DELETE", "/api/base/sys-wx-token/delete", "{\"id\":" + a + "}")).isEqualTo("删除成功");
        Object b = column("/api/base/sys-wx-token/list?accessToken=tok-b", "id").get(0);
        assertThat(send("DELETE", "/api/base/sys-wx-token/batchDelete", "[" + b + "]")).isEqualTo("批量删除成功");
        // A total of zero requires that the table held only these two tokens during this test.
        assertThat(page("/api/base/sys-wx-token/list").getLong("totalCount")).isZero();
    }

    @Test
    void validationGroupsRefuseBeforeTheDatabase() throws Exception {
        // Each request lacks a field its validation group requires, such as the id for edit and
        // delete or the password for a user add. Each must be refused with HTTP 400 before
        // reaching the database.
        String[][] refused = {
                {"PUT", "/edit", "{\"nickname\":\"x\"}"},
                {"DELETE", "/delete", "{}"},
                {"POST", "/add", "{\"username\":\"no_password\"}"},
                {"POST", "/api/base/sys-role/add", "{\"roleName\":\"x\"}"},
                {"DELETE", "/api/base/sys-role/delete", "{}"},
                {"POST", "/api/base/sys-sms/add", "{\"phone\":\"+861\"}"},
                {"PUT", "/api/base/sys-sms/edit", "{\"message\":\"x\"}"},
                {"POST", "/api/base/sys_sms_country/add", "{\"name\":\"x\"}"},
                {"PUT", "/api/base/sys_sms_country/edit", "{\"name\":\"x\"}"},
                {"POST", "/api/base/sys-wx-token/add", "{\"expiresIn\":1}"},
                {"DELETE", "/api/base/sys-wx-token/delete", "{}"},
        };
        for (String[] request : refused) {
            // as(request[1]) labels a failure with the path that was not refused.
            assertThat(call(request[0], request[1], token, request[2]).statusCode()).as(request[1]).isEqualTo(400);
        }
    }
}
