package com.example.sadas.account

import com.example.sadas.R
import com.example.sadas.dialog.ConfirmDialogFragment
import com.example.sadas.dialog.LoginConfirmPolicyDialogFragment
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.pay_record.PayRecordActivity
import com.example.sadas.ui.setting.SettingActivity
import com.example.sadas.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubs.backend.Backend

/** Jobs 14 to 16: SMS-code login, WeChat login, logout and the 401 path. */
class LoginTest : AccountTest() {

    @Test
    fun job14SmsCodeLogin() {
        startApp()
        tap("llUserTabContainer")
        tap("ivUserHeadPic")
        assertTrue(host.top is LoginActivity)
        type("etInputPhoneNumber", "13800000002")
        tap("tvGetVerifyCode")
        waitUntil { Backend.smsCode("13800000002") != null }
        assertEquals(str(R.string.verify_code_send_text), toast())
        type("etInputVerifyCode", Backend.smsCode("13800000002")!!)
        // the policy is not ticked: the dialog asks, and its agree ticks the box and logs in
        tap("tvVerifyCodeLogin")
        assertNotNull(dialogOf(LoginConfirmPolicyDialogFragment::class.java))
        tap("tvAgree")
        waitUntil { loggedIn && host.top !is LoginActivity }
        assertEquals(str(R.string.login_success_text), toast())
        val user = Backend.userByPhone("13800000002")!!
        waitUntil { text("tvUserName") == user.nickName }
    }

    @Test
    fun job15WechatLoginHandsOffToWechat() {
        startApp()
        open { LoginActivity.startActivity(it) }
        tap("ivSelectPolicyStateLeft")
        tap("llWechatLogin")
        // the WeChat app is not on the device: the app's own check says so
        assertEquals(str(R.string.please_install_wechat_text), toast())
        assertFalse(loggedIn)
        // WeChat's answer, as its entry activity gets it
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = 0; code = "wx:tester"; state = "sada_wx_login" })
        waitUntil { loggedIn && host.top !is LoginActivity }
        assertEquals(1, Backend.users.count { it.openId != null })
    }

    @Test
    fun job16LogoutAndThe401Path() {
        startApp()
        login()
        open { SettingActivity.startActivity(it) }
        assertEquals(str(R.string.login_out_text), text("tvLoginOrLoginOut"))
        tap("tvLoginOrLoginOut")
        assertNotNull(dialogOf(ConfirmDialogFragment::class.java))
        // the device turns: the screen is made again, and the dialog, which lost its answer, closes
        host.command("turn")
        assertNull(host.shownDialog())
        host.command("turn")
        assertEquals(str(R.string.login_out_text), text("tvLoginOrLoginOut"))
        tap("tvLoginOrLoginOut")
        tap("tvPositive")
        assertFalse(loggedIn)
        assertEquals(str(R.string.login_out_success_text), toast())
        assertEquals(str(R.string.login_text), text("tvLoginOrLoginOut"))

        // the server no longer knows the token: the next call logs out and opens the login screen
        login()
        Backend.tokens.clear()
        open { PayRecordActivity.startActivity(it) }
        waitUntil { host.top is LoginActivity }
        assertFalse(loggedIn)
    }
}
