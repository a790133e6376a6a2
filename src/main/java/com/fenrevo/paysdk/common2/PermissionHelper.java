/*
 * Builder-style check of whether each listed permission is already granted, reporting exactly one
 * callback per request call. It only reads current grants through ContextCompat; no permission
 * prompt is shown here.
 */
package com.fenrevo.paysdk.common2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.fenrevo.paysdk.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查权限：全部已授权时 onGranted，否则 onDenied（未授权的列表）
 */
public class PermissionHelper {
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Context context;
    /**
     * With no permissions() call, request reports onGranted with an empty list and true.
     */
    private String[] permissions = new String[0];

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper with(Context context) {
        return new PermissionHelper(context);
    }

    public PermissionHelper permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // Example: with two permissions and one refused, onDenied receives just the refused one
        // and false.
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
        } else {
            callback.onDenied(denied, false);
        }
    }
}
