package com.example.sadas.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.example.sadas.SadaApplication
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.main.MainActivity
import com.example.sadas.shell.ShellTest
import com.example.sadas.store.isLogin
import com.example.sadas.store.saveLoginStore
import com.example.sadas.store.userId
import com.example.sadas.utils.putSpValue
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.time.Duration

/** Account and VIP jobs: the app started from its launcher against the backend stand-in, privacy agreed. */
abstract class AccountTest : ShellTest() {

    @Before
    fun accountSetUp() {
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        putSpValue("user_language_key", "zh")
        Backend.latestVersion = ""
        SadaApplication.application.initThirdPartySdkWhenAgreePolicy()
    }

    /** the app started and any startup dialog closed */
    fun startApp() {
        start()
        waitUntil(20_000) { host.top is MainActivity }
        closeDialogs()
    }

    fun closeDialogs() {
        repeat(5) {
            if (host.shownDialog() == null) return
            host.command(if (host.findAll("ivClose").isNotEmpty()) "tap ivClose" else "back")
        }
    }

    /** logs in through the server's SMS login, as the login screen does */
    fun login(phone: String = "13800000001"): Int = runBlocking {
        RetrofitClient.API_SERVICE.getVerifyCode(BaseViewModel.buildJsonRequestBody(mapOf("mobile" to phone))).apiData()
        saveLoginStore(
            RetrofitClient.API_SERVICE.verifyCodeLogin(
                BaseViewModel.buildJsonRequestBody(mapOf("mobile" to phone, "captcha" to Backend.smsCode(phone)))
            ).apiData()
        )
        host.settle(500)
        userId.toInt()
    }

    /** logs in with a WeChat code, as the WeChat login does after WeChat answers */
    fun wechatLogin(code: String = "wx:tester"): Int = runBlocking {
        saveLoginStore(RetrofitClient.API_SERVICE.wechatLogin(code).apiData())
        host.settle(500)
        userId.toInt()
    }

    /** opens a screen the way the app does, from the top activity */
    fun open(starter: (Activity) -> Unit) {
        starter(host.top!!)
        host.settle()
    }

    fun tap(id: String, n: Int = 1): String {
        // a startup dialog (popup, prompt) may come up late over the main screen
        if (host.findAll(id).size < n && host.shownDialog() != null) closeDialogs()
        return host.command("tap $id" + if (n > 1) " $n" else "")
    }

    fun back() = host.command("back")

    /** waits for a main screen other than [old] (the app restarted) */
    fun waitForNewMain(old: Activity?) {
        waitUntil(20_000) { host.top is MainActivity && host.top !== old }
        closeDialogs()
    }

    fun type(id: String, words: String) = host.command("text $id $words")

    fun view(id: String): View = host.find(id)

    fun text(id: String) = (view(id) as TextView).text.toString()

    fun str(resId: Int, vararg args: Any): String = host.top!!.getString(resId, *args)

    val loggedIn get() = isLogin()

    /** runs the app until [done] holds (the network answers in real time) */
    fun waitUntil(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting\n" + host.log.takeLast(8) + "\n" + host.screen() }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            host.settle(100)
        }
        host.settle(300)
    }

    /** the app's clock goes on by [ms] */
    fun clock(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        host.settle(300)
    }

    inline fun <reified T : Activity> top(): T = host.top as T

    /** the dialog fragment of [cls] shown over the top activity */
    fun <T : DialogFragment> dialogOf(cls: Class<T>): T? = (host.top as? FragmentActivity)?.supportFragmentManager?.fragments
        ?.flatMap { listOf(it) + it.childFragmentManager.fragments }?.filterIsInstance(cls)?.firstOrNull { it.dialog?.isShowing == true }
}
