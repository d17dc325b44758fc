// Stand-in for JPush (cn.jpush.android.api): JPushInterface.init starts push: the device gets a
// registration id (made once, kept in this app's preferences) and every service of this package
// declared for cn.jpush.android.intent.SERVICE_MESSAGE that extends JPushMessageService gets it
// through onRegister, on the main thread. No push server is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;

import cn.jpush.android.service.JPushMessageService;

public final class JPushInterface {
    public static final String ACTION_SERVICE_MESSAGE = "cn.jpush.android.intent.SERVICE_MESSAGE";
    private static boolean debug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String registrationId = getRegistrationID(app);
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(ACTION_SERVICE_MESSAGE).setPackage(app.getPackageName());
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            for (ResolveInfo info : services) {
                try {
                    // Each service is made with new rather than started by Android, so its
                    // onCreate never runs and it has no base context.
                    Class<?> type = Class.forName(info.serviceInfo.name);
                    if (!JPushMessageService.class.isAssignableFrom(type)) continue;
                    ((JPushMessageService) type.getDeclaredConstructor().newInstance()).onRegister(app, registrationId);
                } catch (ReflectiveOperationException e) {
                    Log.e("JPush", "cannot call " + info.serviceInfo.name, e);
                }
            }
            if (debug) Log.d("JPush", "registered " + registrationId + " to " + services.size() + " service(s)");
        });
    }

    /**
     * JPush gets this id from its server; here it is 19 hex digits from 10 random bytes.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            byte[] bytes = new byte[10];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            id = sb.substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
