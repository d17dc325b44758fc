/*
 * Runs a suspending block and routes anything it throws. Cancellation goes only to cancel. Any
 * other throwable is logged and passed to error, then it either logs the user out for an
 * ApiException with code 401 or, when showErrorToast is set, shows a toast.
 */
package com.example.sadas.base

import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.api.ApiException
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.showToast
import com.example.sadas.store.clearLoginStore
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.LogHelper
import java.util.concurrent.CancellationException

/**
 *
 * ViewModel中使用协程请求网络的封装方法，协程执行块，block内部捕获所有异常统一处理了
 *
 * @param block 执行协程请求网络的lambda表达式
 * @param cancel 协程取消时的回调lambda表达式
 * @param error 发生错误时的回调lambda表达式
 * @param showErrorToast 出错时是否弹出错误提示
 */
internal suspend fun launchBlock(
    cancel: (suspend (e: Exception) -> Unit)?,
    error: (suspend (e: Throwable) -> Unit)?,
    showErrorToast: Boolean,
    block: suspend () -> Unit
) {
    try {
        block()
    } catch (e: Throwable) {
        // The cancellation is handed to cancel and not rethrown, so launchBlock itself returns
        // normally.
        if (e is CancellationException) {
            cancel?.invoke(e)
        } else {
            LogHelper.e("BaseViewModel", "e.message.toString()= " + e.message)
            error?.invoke(e)
            // The 401 branch is checked first, so it shows a toast even when showErrorToast is
            // false. Example: an ApiException with code 500 and showErrorToast true shows its own
            // message, while any other Throwable shows network_error_text.
            when {
                e is ApiException && e.code == 401 -> {
                    // 清除用户信息
                    clearLoginStore()
                    // The login screen is started from the current top activity, and the message
                    // is toasted on that same activity.
                    LoginActivity.startActivity(SadaActivityManager.topActivity)
                    SadaActivityManager.topActivity.showToast(e.message)
                }

                showErrorToast -> {
                    SadaActivityManager.topActivity.showToast(
                        if (e is ApiException) e.message
                        else SadaActivityManager.topActivity.getStringCompat(R.string.network_error_text)
                    )
                }
            }

        }
    }
}
