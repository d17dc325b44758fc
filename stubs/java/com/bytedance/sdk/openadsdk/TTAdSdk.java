// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk): TTAdSdk.init(context, config) then
// TTAdSdk.start(callback) starts the SDK (success on the main thread, fail without init or app id);
// ads load only after that. Nothing is ever paid.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    static final int ERROR_NOT_READY = 4000;
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;
    private static volatile boolean ready;

    private TTAdSdk() {
    }

    public static boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.i("TTAdSdk", "init appId=" + (adConfig == null ? null : adConfig.getAppId()));
        return adConfig != null;
    }

    public static void start(Callback callback) {
        AdViews.MAIN.post(() -> {
            if (config == null || TextUtils.isEmpty(config.getAppId())) {
                Log.e("TTAdSdk", "start failed: init was not called with an app id");
                if (callback != null) callback.fail(ERROR_NOT_READY, "TTAdSdk.init was not called with an app id");
                return;
            }
            ready = true;
            Log.i("TTAdSdk", "SDK started (stand-in: placeholder ads, nothing is paid)");
            if (callback != null) callback.success();
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
