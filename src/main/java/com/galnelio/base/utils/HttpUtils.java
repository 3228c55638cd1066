/*
 * Two stateless HTTP helpers. One gathers the client's device headers and IP into a map for
 * session records. The other sends a GET with URL-encoded query parameters and optional headers,
 * and wraps the status and body in HR.
 */
package com.galnelio.base.utils;

import com.galnelio.base.entity.HR;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;

public class HttpUtils {

    /**
     * 读取手机端请求头，供会话记录
     */
    public static Map<String, Object> getPhoneHeader(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        map.put("userAgent", request.getHeader("User-Agent"));
        // Each device header is stored even when absent, so the map always has these keys, with
        // null for any header that was not sent.
        for (String name : new String[]{"phoneBrand", "phoneModel", "phoneSys", "phoneSysVersion", "appCurVersionnum", "appCurVersion"}) {
            map.put(name, request.getHeader(name));
        }
        String ip = request.getHeader("X-Forwarded-For");
        // For a forwarded header "a, b" only the first entry, a, is kept; if the header has no
        // text, the socket's remote address is used instead.
        map.put("ip", StringUtils.hasText(ip) ? ip.split(",")[0].trim() : request.getRemoteAddr());
        return map;
    }

    /**
     * GET 请求，返回状态码与响应体
     */
    public static HR doGet(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The first parameter opens with '?' and later ones with '&'. If url already holds
                // a '?', every parameter uses '&', so /x?a=1 plus b=2 becomes /x?a=1&b=2.
                fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&')
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
        // Connecting and reading each time out after ten seconds, and the resulting
        // SocketTimeoutException surfaces as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        int status = connection.getResponseCode();
        // Statuses of 400 and above are read from the error stream, which can be null, so the body
        // then falls back to an empty string.
        InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        try {
            return new HR(status, body == null ? "" : StreamUtils.copyToString(body, StandardCharsets.UTF_8));
        } finally {
            // Disconnect runs even when reading the body throws.
            connection.disconnect();
        }
    }
}
