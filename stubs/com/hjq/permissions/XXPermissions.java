// Stand-in for the XXPermissions library: checks the requested permissions and reports granted/denied.
package com.hjq.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

/**
 * No system dialog is shown: each permission is reported as it stands now
 * (ContextCompat.checkSelfPermission), so the host grants permissions beforehand
 * (under Robolectric: ShadowApplication.grantPermissions).
 */
public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (permission != null && !permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        for (String p : permissions) permission(p);
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        IPermissionInterceptor i = interceptor != null ? interceptor : new IPermissionInterceptor() { };
        i.launchPermissionRequest(findActivity(context), new ArrayList<>(permissions), callback);
    }

    /** Opens the app's system settings page, where the user can grant the permissions. */
    public static void startPermissionActivity(Activity activity, String[] permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    static void runRequest(Activity activity, List<String> all, IPermissionInterceptor i, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (String p : all) {
            // MANAGE_EXTERNAL_STORAGE also goes through checkSelfPermission here, unlike
            // XXPermissions, which checks that special permission with
            // Environment.isExternalStorageManager.
            boolean ok = activity != null
                    && ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(p);
        }
        if (!granted.isEmpty()) i.grantedPermissionRequest(activity, all, granted, denied.isEmpty(), callback);
        // doNotAskAgain is always false in this stub, unlike XXPermissions, which works out
        // whether the user chose not to be asked again.
        if (!denied.isEmpty()) i.deniedPermissionRequest(activity, all, denied, false, callback);
        i.finishPermissionRequest(activity, all, denied.isEmpty(), callback);
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
