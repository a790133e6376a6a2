/*
 * String helpers: a null-or-empty test, random guest account names and email masking.
 */
package com.fenrevo.paysdk.common2;

import java.util.Random;

public class StringUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String emptyString() {
        return "";
    }

    /**
     * 随机生成游客账号（字母和数字，10位）
     */
    public static String randomAccount() {
        // "yk" plus 8 characters from the 36 lowercase letters and digits makes 10 characters.
        StringBuilder sb = new StringBuilder("yk");
        for (int i = 0; i < 8; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 隐藏邮箱中间部分：ab***@mail.com
     */
    public static String maskEmail(String email) {
        if (isEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        if (at < 0) {
            // Text without @ is returned unchanged.
            return email;
        }
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }
}
