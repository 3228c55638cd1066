/*
 * Reads a whole stream as UTF-8 text and always closes it; an I/O error is printed and turned into
 * null, so callers must check for null.
 */
package com.galnelio.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileReader {

    /**
     * 读取 json 文件内容，读取失败返回 null
     */
    public static String jsonRead(InputStream inputStream) {
        try (InputStream in = inputStream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
