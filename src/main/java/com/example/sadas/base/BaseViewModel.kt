/*
 * Base class for the app's view models. It holds the page-loading and load-status LiveData, a
 * main-thread supervisor scope that launch runs blocks in, and Gson helpers that turn a map into a
 * JSON request body. launch passes each block to launchBlock along with the error, cancel and
 * toast options. onCleared cancels the scope, so any work still running at that point stops.
 */
package com.example.sadas.base

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.sadas.SadaActivityManager
import com.example.sadas.ext.showToast
import com.example.sadas.loadsir.LoadContentStatus
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async as coroutineAsync
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class BaseViewModel : ViewModel() {

    // 页面loading显隐
    val pageLoadingShow = MutableLiveData<Boolean>()

    // 页面加载状态(LoadSir)
    val loadContentStatus = MutableLiveData<LoadContentStatus>()

    /**
     * SupervisorJob keeps one failed launch from cancelling its siblings. Main.immediate runs a
     * block at once when it is already on the main thread, so blocks can set LiveData values
     * directly.
     */
    protected val viewModelCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun toastShort(@StringRes id: Int) {
        SadaActivityManager.topActivity.showToast(id)
    }

    /**
     * 在ViewModel中启动协程请求网络, 异常统一由 [launchBlock] 处理
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        error: (suspend (e: Throwable) -> Unit)? = null,
        cancel: (suspend (e: Exception) -> Unit)? = null,
        showErrorToast: Boolean = true
    ): Job = viewModelCoroutineScope.launch {
        launchBlock(cancel, error, showErrorToast) {
            // coroutineScope makes the launch wait for any async children started inside block,
            // and lets their failures reach launchBlock.
            coroutineScope { block() }
        }
    }

    /**
     * 在 launch 的代码块中并发请求
     */
    protected fun <T> CoroutineScope.async(block: suspend CoroutineScope.() -> T): Deferred<T> =
        coroutineAsync(block = block)

    override fun onCleared() {
        super.onCleared()
        viewModelCoroutineScope.cancel()
    }

    companion object {
        private val gson = Gson()

        fun buildJson(map: Map<String, Any?>): String = gson.toJson(map)

        fun buildJsonRequestBody(map: Map<String, Any?>): RequestBody =
            buildJson(map).toRequestBody("application/json; charset=utf-8".toMediaType())
    }
}
