/*
 * Turns two second counts into a relative time label.
 */
package com.fenrevo.paysdk.common2;

/**
 * 上次登录时间距今的文字描述
 */
public class TimeFormatter {

    public static String format(long nowSec, long thenSec) {
        long diff = nowSec - thenSec;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            // Integer division: 150 s gives "2分钟前"; negative gaps fall into the first branch.
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        }
        return diff / 86400 + "天前";
    }
}
