/*
 * Keeps one app-wide flag for whether unread messages exist. Logged-out users get false at once.
 * Otherwise the newest message is fetched on the main scope, and its id is compared with the
 * last-read id kept in preferences.
 */
package com.example.sadas.utils

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.store.isLogin
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 未读消息: 最新一条消息的id与消息中心最后读到的id不同即为有未读
 */
object UnreadMessageHelper {

    val haveUnreadMessage = MutableLiveData(false)

    private val scope = MainScope()

    fun updateUnreadMessageState() {
        if (!isLogin()) {
            haveUnreadMessage.value = false
            return
        }
        scope.launch {
            try {
                val newestId = RetrofitClient.API_SERVICE.getNewestMessage().apiData().records?.firstOrNull()?.id
                // Having no newest message, or no id on it, counts as nothing unread.
                haveUnreadMessage.value =
                    newestId != null && newestId != getSpValue("read_newest_message_id_key", "-1")
            } catch (e: Exception) {
                // On failure, the flag keeps its previous value and the error is only logged.
                LogHelper.e("UnreadMessageHelper", e.message)
            }
        }
    }
}
