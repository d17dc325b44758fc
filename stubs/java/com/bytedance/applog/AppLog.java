// Stand-in for RangersAppLog (com.bytedance.applog): calls are accepted and logged; nothing is sent.
package com.bytedance.applog;

import android.util.Log;

public final class AppLog {
    private static String userUniqueId;

    private AppLog() {
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i("AppLog", "setUserUniqueID " + id);
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }
}
