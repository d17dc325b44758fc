/*
 * Drives real service calls through RetrofitClient against Backend and checks how apiData() turns
 * each response into a value or a failure. The first test reads a plain success value. It then
 * sends a login with a captcha that cannot match, which must fail as an ApiException with code 500
 * and a non-empty message. The second test plants a token and a user id in shared preferences and
 * starts a request through BaseViewModel.launch. It then waits for the unauthorized answer to
 * clear the login, reset userId to "-1" and start LoginActivity from the registered activity.
 */
package com.example.sadas.core

import androidx.fragment.app.FragmentActivity
import com.example.sadas.AppTestBase
import com.example.sadas.SadaActivityManager
import com.example.sadas.api.ApiException
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.store.isLogin
import com.example.sadas.store.userId
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.putSpValue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Responses decoded through RetrofitClient and ApiResult: data, business errors and the 401 logout. */
class ApiResultTest : AppTestBase() {

    private fun body(vararg pairs: Pair<String, Any?>) = BaseViewModel.buildJsonRequestBody(mapOf(*pairs))

    @Test
    fun successGivesDataAndBusinessErrorThrows() = runBlocking {
        assertEquals(true, RetrofitClient.API_SERVICE.getVerifyCode(body("mobile" to "13800000000")).apiData())
        val error = runCatching {
            RetrofitClient.API_SERVICE.verifyCodeLogin(body("mobile" to "13800000000", "captcha" to "000000x")).apiData()
        }.exceptionOrNull()
        assertTrue(error is ApiException)
        assertEquals(500, (error as ApiException).code)
        assertTrue(error.message.isNotEmpty())
    }

    @Test
    fun unauthorizedClearsLoginAndOpensLogin() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Registered so the logout path has a current activity to start LoginActivity from. The
        // finally block unregisters it even when an assertion fails, so later tests do not see
        // this activity.
        SadaActivityManager.addActivity(activity)
        try {
            putSpValue("user_token_key", "stale-token")
            putSpValue("user_id_key", "10001")
            BaseViewModel().launch({ RetrofitClient.API_SERVICE.getUserInfo().apiData() })
            waitUntil { !isLogin() }
            assertEquals("-1", userId)
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            assertFalse(isLogin())
        } finally {
            SadaActivityManager.removeActivity(activity)
        }
    }
}
