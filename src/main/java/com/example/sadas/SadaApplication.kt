/*
 * Application entry point. onCreate stores the instance for global access, creates a device id
 * once, pre-initializes UMConfigure and registers a lifecycle callback that can show the splash
 * again after a warm start. The remaining SDKs start only through
 * initThirdPartySdkWhenAgreePolicy, which onCreate calls when the stored privacy flag is true.
 * wxApi is built lazily from the stored instance, so it must not be read before onCreate.
 */
package com.example.sadas

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import cn.jpush.android.api.JPushInterface
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.ext.getChannel
import com.example.sadas.store.warmStartDisplaySecond
import com.example.sadas.store.warmStartSwitch
import com.example.sadas.ui.splash.AdvActivity
import com.example.sadas.ui.splash.SplashActivity
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import com.lzx.starrysky.StarrySky
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.UMConfigure
import java.util.UUID

class SadaApplication : Application() {

    companion object {
        const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"

        /**
         * Set in onCreate, so reading it earlier throws because of lateinit. JvmName avoids a
         * clash with getApplication().
         */
        @get:JvmName("application")
        lateinit var application: SadaApplication
            private set

        @JvmStatic
        fun getApplication(): SadaApplication = application

        val wxApi: IWXAPI by lazy {
            WXAPIFactory.createWXAPI(application, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
        }
    }

    /**
     * Counts activities between onStart and onStop. backgroundTime holds elapsedRealtime from the
     * moment this count fell to zero, and 0 means no measurement is pending.
     */
    private var startedActivityCount = 0
    private var backgroundTime = 0L

    override fun onCreate() {
        super.onCreate()
        application = this
        // 设备id只生成一次, 作为未登录用户的上报id
        if (getSpValue("device_id_key", "").isEmpty()) {
            // The dashes are removed, so the stored id is 32 hex characters.
            putSpValue("device_id_key", UUID.randomUUID().toString().replace("-", ""))
        }
        UMConfigure.preInit(this, UMENG_APP_KEY, getChannel())
        registerActivityLifecycleCallbacks(WarmStartCallbacks())
        if (getSpValue("agree_privacy_policy_key", false)) {
            initThirdPartySdkWhenAgreePolicy()
        }
    }

    /**
     * 同意隐私政策后才初始化第三方SDK
     */
    fun initThirdPartySdkWhenAgreePolicy() {
        UMConfigure.init(this, UMENG_APP_KEY, getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "")
        JPushInterface.init(this)
        StarrySky.init(this).addInterceptor(PlayManager.SubEpisodeInterceptor)
        TTAdManagerHolder.init(this)
    }

    /**
     * 热启动: 后台停留超过 warmStartDisplaySecond 秒再回到前台时, 开屏强唤醒开关打开则再次展示开屏
     */
    private inner class WarmStartCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivityCount++
            if (startedActivityCount != 1 || backgroundTime == 0L) return
            // Only the first start after going to the background is measured, and the time is then
            // cleared so it is used once. Example: backgrounded at 100000 ms and back at 160500 ms
            // gives 60 s, and the splash shows if the switch is on and 60 >=
            // warmStartDisplaySecond.
            val backgroundSecond = (SystemClock.elapsedRealtime() - backgroundTime) / 1000
            backgroundTime = 0L
            if (!warmStartSwitch || backgroundSecond < warmStartDisplaySecond) return
            if (activity is SplashActivity || activity is AdvActivity) return
            activity.startActivity(
                Intent(activity, SplashActivity::class.java).putExtra("isApplicationStart", true)
            )
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivityCount--
            if (startedActivityCount == 0) backgroundTime = SystemClock.elapsedRealtime()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
