/*
 * Signs request text as the MD5 hex digest of its UTF-8 bytes.
 */
package com.fenrevo.paysdk.common2;

import com.fenrevo.paysdk.common2.DeviceIdentity.Md5Util;

import java.nio.charset.StandardCharsets;

/**
 * 请求签名：MD5
 */
public class RequestSigner {

    public static String sign(String text) {
        return Md5Util.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
