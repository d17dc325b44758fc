// Stand-in for RangersAppLog (com.bytedance.applog.game): events are accepted and logged; nothing is sent.
package com.bytedance.applog.game;

import android.util.Log;

public final class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i("AppLog", "register method=" + method + " success=" + isSuccess);
    }
}
