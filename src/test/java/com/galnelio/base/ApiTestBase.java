/*
 * Shared base for the API tests. It starts the whole application on a random port with the stub
 * and test profiles, launches a Python cloud stub once per JVM and passes its port to the
 * application. It then offers helpers that send real HTTP requests, register and log in users, and
 * read the latest SMS code straight from the database.
 */
package com.galnelio.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.galnelio.base.entity.SysSms;
import com.galnelio.base.service.ISysSmsService;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 启动整个程序（H2 内存库）与 stubs/cloud_stub.py，通过真实 HTTP 调用接口
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles({"stub", "test"})
public abstract class ApiTestBase {

    // One HTTP client serves every request from every test.
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    // Static so the stub is started once per JVM even though each context asks for the property;
    // zero means not yet started.
    private static int stubPort;

    @LocalServerPort
    int port;

    @Autowired
    ISysSmsService sysSmsService;

    @DynamicPropertySource
    static void stubPort(DynamicPropertyRegistry registry) throws Exception {
        if (stubPort == 0) {
            // Binding port 0 lets the OS choose a free port; the socket is closed at once so the
            // stub can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                stubPort = socket.getLocalPort();
            }
            // Stub output goes to target/cloud_stub.log, with stderr merged into it.
            Process stub = new ProcessBuilder("python3", "stubs/cloud_stub.py", String.valueOf(stubPort))
                    .redirectErrorStream(true).redirectOutput(new File("target/cloud_stub.log")).start();
            // The shutdown hook stops the stub process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            // Polls up to 100 times at 100 ms, about ten seconds, until a connection succeeds; if
            // none does, startup continues anyway.
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("localhost", stubPort)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
        }
        // Published as the STUB_PORT property, supplied through a lambda when the context resolves
        // it.
        registry.add("STUB_PORT", () -> stubPort);
    }

    HttpResponse<String> call(String method, String path, String token, Object body, String... headers) throws Exception {
        // A null body sends an empty string, a String is sent as is, and any other object is
        // serialized with fastjson.
        String text = body == null ? "" : body instanceof String ? (String) body : JSON.toJSONString(body);
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, HttpRequest.BodyPublishers.ofString(text))
                .header("Content-Type", "application/json");
        if (token != null) {
            request.header("Access-Token", token);
        }
        // Extra headers come as name, value pairs and are added only when some are given.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    // Parses the body whatever the status, so error replies are read the same way as successes.
    JSONObject json(String method, String path, String token, Object body) throws Exception {
        return JSON.parseObject(call(method, path, token, body).body());
    }

    /**
     * 注册并登录，密码为 pw-用户名，返回 token
     */
    String registerAndLogin(String username) throws Exception {
        // The registration reply is ignored, so an existing user is simply logged in. The login
        // password is the MD5 hex of pw- plus the username, not the plain text.
        json("POST", "/api/auth/register", null, "{\"username\":\"" + username + "\",\"password\":\"pw-" + username + "\"}");
        return login(username, DigestUtils.md5Hex("pw-" + username)).getJSONObject("result").getString("token");
    }

    JSONObject login(String username, String password) throws Exception {
        return json("POST", "/api/auth/login", null, "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
    }

    /**
     * 最近一条发往该号码的验证码
     */
    String lastCode(String phone) {
        // The newest row by id wins. getOne with false does not throw on several matches, and when
        // there are none the chained getScode fails on null.
        return sysSmsService.getOne(Wrappers.<SysSms>lambdaQuery().eq(SysSms::getPhone, phone).orderByDesc(SysSms::getId), false).getScode();
    }
}
