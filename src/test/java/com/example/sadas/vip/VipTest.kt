/*
 * Covers the VIP page, the member zone on the short-video tab and the VIP hot list, logged in
 * through AccountTest's helpers. Payments never reach WeChat. The test orders through the backend,
 * whose orders stay NOTPAY, and then hands WXPayEntryActivity a PayResp of its own to drive the
 * cancelled, failed and successful outcomes. Each step waits until the UI or the backend state it
 * needs has appeared.
 */
package com.example.sadas.vip

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.account.AccountTest
import com.example.sadas.dialog.BuyVipSuccessDialogFragment
import com.example.sadas.dialog.PayRetentionDialogFragment
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.main.MainActivity
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubs.backend.Backend

/** Jobs 31 to 33: VIP page and pay results, member zone, hot list. */
class VipTest : AccountTest() {

    /** WeChat Pay's answer, as its entry activity gets it: set by the test alone, nothing is paid */
    private fun payResult(errCode: Int, extData: String) {
        // Builds a fresh WXPayEntryActivity and calls onResp directly, as the WeChat SDK would.
        // settle() then lets the app react before the test checks the result.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            .onResp(PayResp().apply { this.errCode = errCode; this.extData = extData })
        host.settle()
    }

    @Test
    fun job31VipPageOrdersAndPayResults() {
        startApp()
        val id = login()
        open { VipActivity.startActivity(it, -1, "test", null, null, "self", "0", "0") }
        val packages = view("rvVipPackage") as RecyclerView
        // The catalog has three VIP packages. The first one starts selected, and its price is
        // shown.
        waitUntil { packages.adapter!!.itemCount == 3 }
        @Suppress("UNCHECKED_CAST")
        val first = (packages.adapter as BaseQuickAdapter<VipPackageInfo, *>).data.first()
        assertTrue(first.isSelected)
        assertEquals(first.money, text("tvPayMoney"))
        tap("clBuyContainer")
        // The order reaches the backend as payType 1 with the first package's id as its only
        // product.
        waitUntil { Backend.orders.any { it.userId == id && it.payType == 1 && it.productIds == listOf(first.id.toString()) } }
        // No WeChat app is present, so the page stops at this toast. The backend never marks an
        // order paid on its own.
        waitUntil { toast() == str(R.string.please_install_wechat_text) }
        assertTrue(Backend.orders.all { it.status == "NOTPAY" })

        // cancelled: toast and the retention dialog, whose "continue" orders again
        payResult(-2, "1=self")
        assertEquals(str(R.string.pay_cancel_text), toast())
        assertNotNull(dialogOf(PayRetentionDialogFragment::class.java))
        tap("tvContinuePay")
        // Continuing from the retention dialog creates a second order.
        waitUntil { Backend.orders.size == 2 }
        // failed: the same
        payResult(-1, "1=self")
        assertEquals(str(R.string.pay_failed_text), toast())
        assertNotNull(dialogOf(PayRetentionDialogFragment::class.java))
        tap("tvRefuse")
        // success: the success dialog, whose close finishes the VIP page
        payResult(0, "1=self")
        waitUntil { dialogOf(BuyVipSuccessDialogFragment::class.java) != null }
        tap("ivNext")
        // Closing the success dialog finishes the VIP page, which leaves MainActivity on top.
        waitUntil { host.top is MainActivity }
    }

    @Test
    fun job32MemberZone() {
        startApp()
        tap("llShortVideoTabContainer")
        // Logged out, the member zone shows the not-logged-in name and no VIP expiry, but it still
        // lists audio books and novels.
        waitUntil { text("tvNickName") == str(R.string.not_login_text) }
        waitUntil { (view("rvAudioBook") as RecyclerView).adapter!!.itemCount > 0 && (view("rvNovel") as RecyclerView).adapter!!.itemCount > 0 }
        assertEquals(str(R.string.not_is_vip_text), text("tvVipExpireTime"))
        tap("tvOpenVip")
        // Opening VIP while logged out goes to LoginActivity first.
        assertTrue(host.top is LoginActivity)
        back()
        val id = login()
        // "用户<id>" is the backend's default nickname for a new user.
        waitUntil { text("tvNickName") == "用户$id" }
        tap("tvOpenVip")
        assertTrue(host.top is VipActivity)
    }

    @Test
    fun job33HotListPages() {
        startApp()
        tap("llShortVideoTabContainer")
        tap("llMoreAudioBook")
        assertTrue(host.top is HotListActivity)
        val activity = host.top as HotListActivity
        val adapter = (view("rv") as RecyclerView).adapter as BaseQuickAdapter<*, *>
        // The backend's vipContent lists the albums that have at least one VIP episode. Five of
        // them fit in one page of the default size 10, so loading ends at once.
        waitUntil { adapter.data.size == 5 }
        assertTrue(host.findAll("tv_title").isNotEmpty())
        // five VIP audio books: one page, then the end
        assertEquals(LoadMoreStatus.End, activity.mViewModel.loadMoreStatus.value)
        // A further load-more keeps End and adds no rows.
        activity.mViewModel.loadMoreFun(isRefresh = false, type = 0)
        waitUntil { activity.mViewModel.loadMoreStatus.value == LoadMoreStatus.End }
        assertEquals(5, adapter.data.size)
        assertEquals(activity.getString(R.string.new_vip_fragment_title_right_audio_book_text), (view("tvTitleRight") as TextView).text.toString())
    }
}
