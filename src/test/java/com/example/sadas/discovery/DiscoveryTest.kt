/*
 * Base class for the discovery tests, built on ShellTest and its host. Before each test it writes
 * the privacy and user-info preferences and empties Backend.latestVersion, before any test calls
 * start(). Its helpers poll a condition while the app runs, look up the home fragment, its pager,
 * its pages and list adapters, log in through the server's SMS API, and search the host log for
 * started activities.
 */
package com.example.sadas.discovery

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.sadas.R
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseViewModel
import com.example.sadas.home.HomeFragment
import com.example.sadas.shell.ShellTest
import com.example.sadas.store.saveLoginStore
import com.example.sadas.store.userId
import com.example.sadas.utils.putSpValue
import kotlinx.coroutines.runBlocking
import org.junit.Before
import stubs.backend.Backend

/** Discovery jobs: the app started from its launcher against the backend stand-in, no startup dialogs in the way. */
abstract class DiscoveryTest : ShellTest() {

    @Before
    fun discoverySetUp() {
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        Backend.latestVersion = ""
    }

    /** runs the app until [done] holds: the network answers on OkHttp's threads */
    fun waitUntil(timeoutMs: Long = 8_000, done: () -> Boolean) {
        // Each failed check is followed by host.settle(200) so the app runs between checks. Past
        // the deadline, check fails with host.screen() in the message.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting\n" + host.screen() }
            host.settle(200)
        }
    }

    val home: HomeFragment get() = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()

    val homePager: ViewPager get() = home.requireView().findViewById(R.id.vpHomeContent)

    fun homePage(index: Int): Fragment = (homePager.adapter as BaseFragmentPagerAdapter).getItem(index)

    @Suppress("UNCHECKED_CAST")
    fun adapterOf(view: View, id: Int) = view.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<Any, *>

    /** logs in through the server's SMS login, as the login screen does */
    fun login(phone: String = "13800000001"): Int = runBlocking {
        // Asking for a code first makes Backend issue one, which Backend.smsCode reads back to
        // finish the login. saveLoginStore then stores the result as the app would.
        RetrofitClient.API_SERVICE.getVerifyCode(BaseViewModel.buildJsonRequestBody(mapOf("mobile" to phone))).apiData()
        saveLoginStore(
            RetrofitClient.API_SERVICE.verifyCodeLogin(
                BaseViewModel.buildJsonRequestBody(mapOf("mobile" to phone, "captcha" to Backend.smsCode(phone)))
            ).apiData()
        )
        // Gives the app time to react to the saved login before the id is read.
        host.settle(300)
        // userId is kept as a string and is converted here, so callers can compare it with Backend
        // user ids.
        userId.toInt()
    }

    fun started(activity: String) = host.log.any { it.startsWith("started $activity") }
}
