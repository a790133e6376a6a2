/*
 * Encrypts request JSON with AES-GCM, using a key string that LoginStore supplies for the current
 * activity. The output is the Base64 of the IV followed by ciphertext and tag, and PostParamUtil
 * places it in the request's data field.
 */
package com.fenrevo.paysdk.net;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.paysdk.common2.BytesUtil;
import com.fenrevo.paysdk.common2.LoginStore;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加密类
 */
public class AesEncryptor {

    /**
     * Key bytes come from the platform default charset; AES needs 16, 24 or 32 bytes, otherwise
     * cipher.init fails.
     */
    private static SecretKeySpec buildKey(String keyStr) {
        try {
            return new SecretKeySpec(keyStr.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    public String encrypt(String text) {

        try {
            byte[] iv = null;
            // No IV is passed to init, so the provider generates one, read back through getIV.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, buildKey(LoginStore.getInstance().getKey(HcplayApiFactory.getInstance().getContext())));
            iv = cipher.getIV();
            byte[] encryptText = cipher.doFinal(text.getBytes());

            // 12 字节 IV + 密文 + 16 字节 GCM 标签
            byte[] contents = new byte[text.getBytes().length + 12 + 16];
            // For a 20-byte text the array is 48 bytes: IV at 0–11, then 36 bytes of ciphertext
            // with tag.
            System.arraycopy(iv, 0, contents, 0, 12);
            System.arraycopy(encryptText, 0, contents, 12, encryptText.length);
            return BytesUtil.toBase64(contents);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a bad key, yields null.
            return null;
        }
    }

}
