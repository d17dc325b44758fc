package com.example.sadas.account

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.main.MainActivity
import com.example.sadas.ui.user.UserFragment
import com.example.sadas.ui.message_center.MessageCenterActivity
import com.example.sadas.ui.modify_nickname.ModifyNicknameActivity
import com.example.sadas.ui.pay_record.PayRecordActivity
import com.example.sadas.utils.getSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend
import java.io.File
import javax.imageio.ImageIO
import java.awt.image.BufferedImage

/** Jobs 17 to 22: profile tab, avatar, nickname, language, message center, pay records. */
class ProfileTest : AccountTest() {

    /**
     * Opens the user tab on the main screen and lets the UI settle so its views can be found.
     */
    private fun profile() {
        tap("llUserTabContainer")
        host.settle()
    }

    @Test
    fun job17ProfileShowsUserVipPackagesAndMakesAnOrder() {
        startApp()
        val id = login()
        profile()
        // A user new to the backend gets a name ending in its id, and without VIP the not-VIP
        // block shows.
        waitUntil { text("tvUserName") == "用户$id" }
        assertEquals(View.VISIBLE, view("llNotVipInfoContainer").visibility)
        val packages = view("rvVipPackage") as RecyclerView
        // Three packages are expected. The list is scrolled to the top so the first holder is laid
        // out before it is clicked.
        waitUntil { packages.adapter!!.itemCount == 3 }
        packages.scrollToPosition(0)
        host.settle(300)
        packages.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first package makes an order of pay type 1 for this user.
        waitUntil { Backend.orders.any { it.userId == id && it.payType == 1 } }
        // the order stays unpaid; the pay request stops at the app's WeChat check
        assertEquals("NOTPAY", Backend.orders.single().status)
        waitUntil { toast() == str(R.string.please_install_wechat_text) }
        tap("llUserCustomerServiceContainer")
        assertEquals(str(R.string.please_install_wechat_text), toast())
    }

    @Test
    fun job18ChangeAvatar() {
        startApp()
        val id = login()
        profile()
        // the profile's own avatar (the member zone has one too)
        main.supportFragmentManager.fragments.first { it is UserFragment }.requireView().findViewById<View>(R.id.ivUserHeadPic).performClick()
        host.settle()
        // An 8 by 8 PNG written to a temporary file is handed to the picker. The upload reaches
        // the backend, and then the user's avatar is set.
        val file = File.createTempFile("head", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        host.command("pick ${file.absolutePath}")
        waitUntil { Backend.user(id)!!.avatar.isNotEmpty() }
        assertTrue(Backend.uploads.isNotEmpty())
        waitUntil { toast() == str(R.string.modify_head_pic_success_text) }
    }

    @Test
    fun job19ChangeNickname() {
        startApp()
        val id = login()
        profile()
        waitUntil { text("tvUserName") == "用户$id" }
        tap("tvUserName")
        assertTrue(host.top is ModifyNicknameActivity)
        // The nickname screen opens with the current name. The three characters typed next make
        // the counter read 3 out of a 30 limit.
        assertEquals("用户$id", text("etInputNickname"))
        type("etInputNickname", "新名字")
        assertEquals("3/30", text("tvInputTextLimit"))
        tap("tvConfirm")
        // Confirming saves on the server and returns to the main screen, whose name refreshes.
        waitUntil { host.top is MainActivity }
        assertEquals(str(R.string.modify_nickname_success_text), toast())
        assertEquals("新名字", Backend.user(id)!!.nickName)
        waitUntil { text("tvUserName") == "新名字" }
    }

    @Test
    fun job20SwitchLanguage() {
        startApp()
        profile()
        // the scrolled title is still transparent: its avatar switches the language
        var old = host.top
        // Each tap toggles the saved language between zh and uy and restarts through the splash
        // screen. waitForNewMain needs a main screen other than the one before the tap, so the
        // wait cannot end on the old one.
        tap("ivScrollUserHeadPic")
        assertEquals("uy", getSpValue("user_language_key", ""))
        assertTrue(host.log.any { it.startsWith("started SplashActivity") })
        waitForNewMain(old)
        // The same resource id now resolves in the other language.
        assertEquals("كىرمىدىڭىز", host.top!!.getString(R.string.not_login_text))
        profile()
        assertEquals("كىرمىدىڭىز", text("tvUserName"))
        old = host.top
        tap("ivScrollUserHeadPic")
        assertEquals("zh", getSpValue("user_language_key", ""))
        waitForNewMain(old)
        assertEquals("未登录", host.top!!.getString(R.string.not_login_text))
    }

    @Test
    fun job21MessageCenterAndUnreadDot() {
        startApp()
        login()
        profile()
        // The backend's messages for a new user leave the unread dot shown after login.
        waitUntil { view("viewNormalUnreadDot").visibility == View.VISIBLE }
        tap("ivNormalMsg")
        assertTrue(host.top is MessageCenterActivity)
        val list = view("rvMessageList") as RecyclerView
        waitUntil { list.adapter!!.itemCount >= 2 }
        waitUntil { host.findAll("tvMessageTitle").isNotEmpty() }
        back()
        // Back on the main screen after the messages were listed, the dot is expected gone.
        waitUntil { host.top is MainActivity && main.findViewById<View>(R.id.viewNormalUnreadDot).visibility == View.GONE }
    }

    @Test
    fun job22PayRecords() {
        startApp()
        val id = login()
        open { PayRecordActivity.startActivity(it) }
        // nothing paid: the empty state leads home
        waitUntil { host.screen().contains(str(R.string.goto_home_buy_text)) }
        back()
        tap("llUserTabContainer")
        val packages = view("rvVipPackage") as RecyclerView
        waitUntil { packages.adapter!!.itemCount == 3 }
        // The second package this time.
        packages.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { Backend.orders.any { it.userId == id } }
        // only test code marks an order paid
        Backend.orders.single().apply { status = "PAID"; paidTime = System.currentTimeMillis() }
        // With the order paid, the record list shows its amount through the app's money format,
        // along with its goods name.
        tap("llUserPayContainer")
        waitUntil { host.findAll("tvPayAmount").isNotEmpty() }
        val order = Backend.orders.single()
        assertEquals(str(R.string.how_much_money_text, order.amount), (host.find("tvPayAmount") as TextView).text.toString())
        assertEquals(order.name, text("tvPayGoodsName"))
    }
}
