package com.example.sadas.account

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.message_center.MessageCenterActivity
import com.example.sadas.ui.setting.SettingActivity
import com.example.sadas.ui.teenagers.TeenagersCloseActivity
import com.example.sadas.ui.teenagers.TeenagersConfirmPwdActivity
import com.example.sadas.ui.teenagers.TeenagersSetPwdActivity
import com.example.sadas.utils.getSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend
import stubs.backend.Message

/** The account rules: code countdown, phone format, the two teenager passwords, 401 handling, paging end. */
class AccountRulesTest : AccountTest() {

    @Test
    fun verifyCodeButtonCountsDownSixtySeconds() {
        startApp()
        open { LoginActivity.startActivity(it) }
        type("etInputPhoneNumber", "13800000003")
        tap("tvGetVerifyCode")
        // The backend has the code before the countdown is read, and the waits idle the looper
        // meanwhile. The range therefore allows up to ten seconds already spent instead of exactly
        // 60.
        waitUntil { Backend.smsCode("13800000003") != null }
        val left = Regex("\\d+").find(text("tvGetVerifyCode"))!!.value.toInt()
        assertTrue(left in 50..59)
        assertEquals(str(R.string.remain_time_get_verify_code_again_text, left), text("tvGetVerifyCode"))
        assertFalse(view("tvGetVerifyCode").isEnabled)
        // 61 seconds of looper time carry the countdown past its end, which restores the button's
        // label and enables it.
        clock(61_000)
        assertEquals(str(R.string.get_verify_code_text), text("tvGetVerifyCode"))
        assertTrue(view("tvGetVerifyCode").isEnabled)
    }

    @Test
    fun phoneNumberMustHaveElevenDigitsStartingWithOne() {
        startApp()
        open { LoginActivity.startActivity(it) }
        // Ten digits starting with 2 fail both the length and the first-digit rule. Login stays
        // disabled even with a code typed, and no SMS code is asked of the backend.
        type("etInputPhoneNumber", "2380000000")
        type("etInputVerifyCode", "123456")
        assertFalse(view("tvVerifyCodeLogin").isEnabled)
        tap("tvGetVerifyCode")
        assertEquals(str(R.string.please_input_correct_phone_number_text), toast())
        assertNull(Backend.smsCode("2380000000"))
        // Eleven digits starting with 1, with the code typed earlier, are enough to enable login.
        type("etInputPhoneNumber", "13800000004")
        assertTrue(view("tvVerifyCodeLogin").isEnabled)
    }

    @Test
    fun teenagerModeNeedsTwoEqualPasswordsAndTheRightOneToClose() {
        startApp()
        val id = login()
        open { TeenagersSetPwdActivity.startActivity(it) }
        // Three digits are too short for Next; four enable it.
        type("etInput", "123")
        assertFalse(view("tvNext").isEnabled)
        type("etInput", "1234")
        tap("tvNext")
        // Different digits on the confirm screen keep the user there and leave the server's mode
        // untouched.
        type("etInput", "4321")
        tap("tvNext")
        assertEquals(str(R.string.teenagers_model_pwd_not_equals_text), toast())
        assertTrue(host.top is TeenagersConfirmPwdActivity)
        assertFalse(Backend.user(id)!!.teenagerMode)
        // Retyping the first password turns the mode on both on the server and in the local
        // setting.
        type("etInput", "1234")
        tap("tvNext")
        waitUntil { Backend.user(id)!!.teenagerMode && getSpValue("teenagers_model_is_open", false) }

        open { TeenagersCloseActivity.startActivity(it) }
        // A wrong closing password leaves the mode on in both places.
        type("etInput", "9999")
        tap("tvNext")
        waitUntil { toast() == "密码错误" }
        assertTrue(host.top is TeenagersCloseActivity)
        assertTrue(Backend.user(id)!!.teenagerMode && getSpValue("teenagers_model_is_open", false))
    }

    @Test
    fun unauthorizedAnswerLogsOutAndOpensLogin() {
        startApp()
        login()
        // Dropping every token on the server makes the next authorized call, the one the settings
        // screen makes on opening, come back unauthorized.
        Backend.tokens.clear()
        open { SettingActivity.startActivity(it) }
        waitUntil { host.top is LoginActivity }
        assertFalse(loggedIn)
        assertTrue(toast()!!.isNotEmpty())
        // Login may be stacked more than once, so each copy is backed out of until settings, now
        // showing the login label, is on top.
        while (host.top is LoginActivity) back()
        assertEquals(str(R.string.login_text), text("tvLoginOrLoginOut"))
    }

    @Test
    fun messagePagingEndsAtTheLastPage() {
        startApp()
        val id = login()
        // Thirteen messages, each a second older than the one before, so their order is fixed.
        repeat(13) { Backend.user(id)!!.messages += Message("t$it", "title $it", "content $it", System.currentTimeMillis() - 1000L * it) }
        open { MessageCenterActivity.startActivity(it) }
        val activity = host.top as MessageCenterActivity
        val adapter = view("rvMessageList").let { (it as RecyclerView).adapter as BaseQuickAdapter<*, *> }
        // A full first page of 10 leaves paging Complete. The next page brings the total to 15,
        // fewer than two full pages, so both the view model and the adapter's load-more module
        // report End.
        waitUntil { adapter.data.size == 10 }
        assertEquals(LoadMoreStatus.Complete, activity.mViewModel.loadMoreStatus.value)
        activity.mViewModel.fetchMessageMorePageData()
        waitUntil { adapter.data.size == 15 }
        assertEquals(LoadMoreStatus.End, activity.mViewModel.loadMoreStatus.value)
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
        assertEquals(View.VISIBLE, view("rvMessageList").visibility)
    }
}
