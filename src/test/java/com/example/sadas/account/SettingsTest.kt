package com.example.sadas.account

import android.view.View
import android.widget.TextView
import com.example.sadas.R
import com.example.sadas.dialog.UpdateDialogFragment
import com.example.sadas.ui.account_safe.AccountSafeActivity
import com.example.sadas.ui.bind_phone.BindPhoneActivity
import com.example.sadas.ui.change_bind_phone.ChangeBindPhoneActivity
import com.example.sadas.ui.feedback.FeedbackActivity
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.modify_bind_phone.ModifyBindPhoneActivity
import com.example.sadas.ui.setting.SettingActivity
import com.example.sadas.ui.teenagers.TeenagersActivity
import com.example.sadas.ui.teenagers.TeenagersCloseActivity
import com.example.sadas.ui.teenagers.TeenagersConfirmPwdActivity
import com.example.sadas.ui.teenagers.TeenagersSetPwdActivity
import com.example.sadas.ui.unregister_account.UnregisterAccountActivity
import com.example.sadas.ui.unregister_account_warning.UnregisterAccountWarningActivity
import com.example.sadas.ui.user_privacy_collect.UserPrivacyCollectActivity
import com.example.sadas.ui.web.WebActivity
import com.example.sadas.utils.getSpValue
import com.example.sadas.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.wp.flowlayout_lib.FlowLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubs.backend.Backend

/** Jobs 23 to 29: settings, WeChat and phone binding, changing the phone, unregister, teenager mode, feedback. */
class SettingsTest : AccountTest() {

    /**
     * Opens settings from the top activity, as the app does.
     */
    private fun settings() = open { SettingActivity.startActivity(it) }

    @Test
    fun job23Settings() {
        startApp()
        login()
        // A version far ahead of the app's makes settings offer a new one; accountSetUp blanks it
        // before each test.
        Backend.latestVersion = "20991231"
        settings()
        // The bound phone is masked: 13800000001 keeps its first three and last four digits,
        // giving 138****0001.
        waitUntil { text("tvBindPhone") == "138****0001" }
        assertEquals(str(R.string.not_open_text), text("tvTeenagersModel"))
        assertEquals(View.VISIBLE, view("tvHaveNewVersion").visibility)
        tap("llVersionContainer")
        assertNotNull(dialogOf(UpdateDialogFragment::class.java))
        // the device turns: the screen is made again with the same update
        host.command("turn")
        assertEquals("v20991231", text("tvNewVersion"))
        host.command("turn")
        back()
        tap("llUserServicePolicyContainer")
        assertTrue(host.top is WebActivity)
        back()
        // Contacting us goes through WeChat too, so only the app's install check answers.
        tap("llContactUs")
        assertEquals(str(R.string.please_install_wechat_text), toast())
        tap("llUserPrivacyCollectContainer")
        assertTrue(host.top is UserPrivacyCollectActivity)
        assertEquals("138****0001", text("tvPhoneNumber"))
    }

    @Test
    fun job24BindWechat() {
        startApp()
        val id = login()
        settings()
        waitUntil { text("tvBindPhone") == "138****0001" }
        assertEquals(str(R.string.goto_bind_text), text("tvBindWechat"))
        tap("llBindWechat")
        assertEquals(str(R.string.please_install_wechat_text), toast())
        // WeChat's answer to the bind request
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = 0; code = "wx:bind"; state = "sada_wx_bind" })
        // The bind state makes the entry activity bind instead of logging in. The user gets an
        // openId, and the row then shows the WeChat nickname.
        waitUntil { Backend.user(id)!!.openId != null }
        waitUntil { text("tvBindWechat") == Backend.user(id)!!.wxNickName }
    }

    @Test
    fun job25BindPhone() {
        startApp()
        // A WeChat login leaves the user without a phone, so settings offer to bind one instead of
        // changing it.
        val id = wechatLogin()
        settings()
        waitUntil { text("tvBindOrChangeBindPhone") == str(R.string.bind_phone_number_text) && text("tvBindPhone") == str(R.string.goto_bind_text) }
        tap("llBindOrChangeBindPhone")
        assertTrue(host.top is BindPhoneActivity)
        type("etInputPhoneNumber", "13900000009")
        tap("tvGetVerifyCode")
        waitUntil { Backend.smsCode("13900000009") != null }
        type("etInputVerifyCode", Backend.smsCode("13900000009")!!)
        tap("tvConfirm")
        waitUntil { host.top is SettingActivity }
        // The number is stored on the same user, and 13900000009 shows as 139****0009.
        assertEquals("13900000009", Backend.user(id)!!.phone)
        waitUntil { text("tvBindPhone") == "139****0009" }
    }

    @Test
    fun job26ChangeBoundPhone() {
        startApp()
        val id = login("13800000001")
        settings()
        waitUntil { text("tvBindOrChangeBindPhone") == str(R.string.change_bind_phone_number_text) }
        tap("llBindOrChangeBindPhone")
        assertTrue(host.top is ChangeBindPhoneActivity)
        assertEquals("138****0001", text("tvCurrentPhoneNumber"))
        // Changing takes two codes: one sent to the current number to prove it, then one for the
        // new number on the next screen.
        tap("tvGetVerifyCode")
        waitUntil { Backend.smsCode("13800000001") != null }
        type("etInputVerifyCode", Backend.smsCode("13800000001")!!)
        tap("tvConfirm")
        assertTrue(host.top is ModifyBindPhoneActivity)
        type("etInputPhoneNumber", "13800000005")
        tap("tvGetVerifyCode")
        waitUntil { Backend.smsCode("13800000005") != null }
        type("etInputVerifyCode", Backend.smsCode("13800000005")!!)
        tap("tvConfirm")
        waitUntil { host.top is SettingActivity }
        assertEquals("13800000005", Backend.user(id)!!.phone)
        waitUntil { text("tvBindPhone") == "138****0005" }

        // a new number that belongs to another account: the login screen opens with it filled in
        runBlocking {
            // This SMS login creates the other account on the backend. Its answer is not saved, so
            // the app stays logged in as the first user.
            RetrofitClient.API_SERVICE.getVerifyCode(BaseViewModel.buildJsonRequestBody(mapOf("mobile" to "13800000006"))).apiData()
            RetrofitClient.API_SERVICE.verifyCodeLogin(BaseViewModel.buildJsonRequestBody(
                mapOf("mobile" to "13800000006", "captcha" to Backend.smsCode("13800000006")))).apiData()
        }
        // The modify screen is opened directly, with the current number and a code as its
        // arguments, skipping the first step.
        open { ModifyBindPhoneActivity.startActivity(it, "13800000005", "000000") }
        type("etInputPhoneNumber", "13800000006")
        tap("tvGetVerifyCode")
        waitUntil { Backend.smsCode("13800000006") != null }
        val code = Backend.smsCode("13800000006")!!
        type("etInputVerifyCode", code)
        tap("tvConfirm")
        waitUntil { host.top is LoginActivity }
        // The login screen carries over both the number and the code just typed.
        assertEquals("13800000006", text("etInputPhoneNumber"))
        assertEquals(code, text("etInputVerifyCode"))
    }

    @Test
    fun job27UnregisterAccount() {
        startApp()
        val id = login()
        settings()
        tap("llAccountSafe")
        assertTrue(host.top is AccountSafeActivity)
        tap("llUnregisterAccountContainer")
        assertTrue(host.top is UnregisterAccountWarningActivity)
        tap("tvNextStep")
        assertTrue(host.top is UnregisterAccountActivity)
        assertEquals("138****0001", text("tvCurrentPhoneNumber"))
        tap("tvGetVerifyCode")
        waitUntil { Backend.smsCode("13800000001") != null }
        type("etInputVerifyCode", Backend.smsCode("13800000001")!!)
        tap("tvConfirm")
        // A right code removes the user from the backend and logs the app out.
        waitUntil { host.top !is UnregisterAccountActivity }
        assertEquals(str(R.string.unregister_account_success_text), toast())
        assertNull(Backend.user(id))
        assertFalse(loggedIn)
    }

    @Test
    fun job28TeenagerModeOnAndOff() {
        startApp()
        val id = login()
        settings()
        tap("llTeenagersContainer")
        assertTrue(host.top is TeenagersActivity)
        assertEquals(str(R.string.teenagers_model_not_open_text), text("tvStatus"))
        tap("tvNext")
        assertTrue(host.top is TeenagersSetPwdActivity)
        // The same four digits go on both screens, and the server then keeps them as the teenager
        // password.
        type("etInput", "1234")
        tap("tvNext")
        assertTrue(host.top is TeenagersConfirmPwdActivity)
        type("etInput", "1234")
        tap("tvNext")
        waitUntil { Backend.user(id)!!.teenagerMode }
        waitUntil { getSpValue("teenagers_model_is_open", false) && host.log.any { it.startsWith("started SplashActivity") } }
        assertEquals("1234", Backend.user(id)!!.teenagerPassword)
        // the app restarts in teenager mode: three tabs
        waitForNewMain(null)
        assertEquals(3, mainPager.adapter!!.count)

        open { TeenagersActivity.startActivity(it) }
        assertEquals(str(R.string.teenagers_model_already_open_text), text("tvStatus"))
        tap("tvNext")
        assertTrue(host.top is TeenagersCloseActivity)
        // The same password turns the mode off on the server and in the local setting.
        type("etInput", "1234")
        tap("tvNext")
        waitUntil { !Backend.user(id)!!.teenagerMode && !getSpValue("teenagers_model_is_open", true) }
    }

    @Test
    fun job29Feedback() {
        startApp()
        login()
        open { FeedbackActivity.startActivity(it, "101", "101001") }
        // Confirm stays disabled until a problem is chosen. The first chip is the low-voice one,
        // as the fields sent show.
        assertFalse(view("tvConfirm").isEnabled)
        (view("flProblemContainer") as FlowLayout).getChildAt(0).performClick()
        assertTrue(view("tvConfirm").isEnabled)
        type("etInputProblem", "太小声了")
        tap("tvConfirm")
        waitUntil { Backend.feedback.isNotEmpty() }
        // The feedback carries the chosen problem's text, the typed words and the media id given
        // to the screen.
        val fields = Backend.feedback.single().fields.toString()
        assertTrue(fields, fields.contains(str(R.string.voice_low_text)) && fields.contains("太小声了") && fields.contains("101001"))
        // After sending, the screen closes and shows the success toast.
        waitUntil { host.top !is FeedbackActivity }
        assertEquals(str(R.string.feedback_success_text), toast())
    }
}
