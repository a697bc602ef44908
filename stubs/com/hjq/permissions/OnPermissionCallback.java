// Stand-in for the XXPermissions library: the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Called when at least one permission is granted; allGranted tells whether all are. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Called when at least one permission is denied. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) { }
}
