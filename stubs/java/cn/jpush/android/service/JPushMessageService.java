// Stand-in for JPush (cn.jpush.android.service): the service whose callbacks receive push events;
// JPushInterface.init hands it the registration id through onRegister.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class JPushMessageService extends Service {
    public void onRegister(Context context, String registrationId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
