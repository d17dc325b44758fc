// Stand-in for XXPermissions (com.hjq.permissions): checks runtime permissions and asks for the missing
// ones through the caller's activity (its activity result registry), then answers the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public XXPermissions permission(String[] permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    @SuppressWarnings("unchecked")
    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        Activity activity = findActivity(context);
        if (!(activity instanceof ComponentActivity) || activity.isFinishing()) {
            answer(null, callback, permissions, denied);
            return;
        }
        // Every missing permission goes to the runtime permission dialog, special ones included;
        // XXPermissions itself sends special permissions such as SYSTEM_ALERT_WINDOW or
        // MANAGE_EXTERNAL_STORAGE to their own settings pages instead.
        List<String> asked = new ArrayList<>(permissions);
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "XXPermissions#" + System.identityHashCode(callback), new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher[0].unregister();
                    List<String> stillDenied = new ArrayList<>();
                    for (String permission : asked) {
                        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) stillDenied.add(permission);
                    }
                    answer(activity, callback, asked, stillDenied);
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(denied.toArray(new String[0]));
    }

    static void answer(Activity activity, OnPermissionCallback callback, List<String> asked, List<String> denied) {
        List<String> granted = new ArrayList<>(asked);
        granted.removeAll(denied);
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (denied.isEmpty()) return;
        boolean never = false;
        for (String permission : denied) {
            never |= activity != null && !activity.shouldShowRequestPermissionRationale(permission);
        }
        callback.onDenied(denied, never);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
