package com.syvenor.utils;

import android.util.Base64;

import com.google.crypto.tink.aead.internal.InsecureNonceXChaCha20;
import com.syvenor.MyApplication;
import com.syvenor.data.ApiProxy;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Encrypts text with the app's XChaCha20 scheme (the one FileDecryptor reverses): key and nonce
 * come from the MD5 of the key that the proxy hands out.
 */
public abstract class EncryptUtils {

    /**
     * The cipher text as URL-safe Base64 without padding or line breaks; null when it fails.
     */
    public static String encrypt(String text) {
        try {
            String password = ApiProxy.getInstance(MyApplication.getAppContext()).getDecryptKey();
            String md5Key = FileUtils.md5(password);
            byte[] key = Arrays.copyOfRange(md5Key.getBytes(StandardCharsets.UTF_8), 0, 32);
            byte[] nonce = Arrays.copyOfRange(md5Key.getBytes(StandardCharsets.UTF_8), 0, 24);
            byte[] cipherText = new InsecureNonceXChaCha20(key, 0).encrypt(nonce, text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipherText, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            VideoLog.errorWithCause("encrypt failed", e);
            return null;
        }
    }
}
