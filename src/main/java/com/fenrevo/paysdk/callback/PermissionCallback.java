/*
 * Receives PermissionHelper's single result: the granted list with true, or the denied list with
 * false.
 */
package com.fenrevo.paysdk.callback;

import java.util.List;

public interface PermissionCallback {

    void onGranted(List<String> permissions, boolean allGranted);

    void onDenied(List<String> permissions, boolean allGranted);
}
