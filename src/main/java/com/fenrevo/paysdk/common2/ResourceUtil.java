/*
 * Looks up resource ids by type and name in the app's own package; getIdentifier returns 0 when
 * nothing matches, and the other two methods only forward.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;

/**
 * 按名字查找应用包内的资源id
 */
public class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
}
