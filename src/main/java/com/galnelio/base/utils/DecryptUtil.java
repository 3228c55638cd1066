/*
 * Decrypts mini-program encrypted data with AES/CBC/PKCS5Padding, where the key, IV and ciphertext
 * all arrive as Base64.
 */
package com.galnelio.base.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 小程序加密数据解密：AES-128-CBC，密文、session_key、iv 均为 Base64
 */
public class DecryptUtil {

    public byte[] decrypt(String encryptedData, String sessionKey, String iv) throws IOException {
        Base64.Decoder decoder = Base64.getDecoder();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decoder.decode(sessionKey), "AES"),
                    new IvParameterSpec(decoder.decode(iv)));
            return cipher.doFinal(decoder.decode(encryptedData));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64 (IllegalArgumentException) and a wrong key, IV or padding are all
            // rethrown as one IOException, so callers handle a single checked failure.
            throw new IOException("数据解密失败", e);
        }
    }
}
