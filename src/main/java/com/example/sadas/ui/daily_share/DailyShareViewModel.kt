/*
 * Loads daily share cards into dailyShareItemInfoList while loadContentStatus moves from loading
 * to empty, success or error, and toggles likes on single cards. A like toggle mutates the given
 * card only after the request returns, then posts the card id on a like or dislike bus event.
 */
package com.example.sadas.ui.daily_share

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.DailyShareItemInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper
import com.jeremyliao.liveeventbus.LiveEventBus

class DailyShareViewModel : BaseViewModel() {

    val dailyShareItemInfoList = MutableLiveData<List<DailyShareItemInfo>>()

    /**
     * An empty list still gets posted, followed by EMPTY instead of SUCCESS.
     */
    fun fetchDailyShareList() {
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch(
            block = {
                val list = RetrofitClient.API_SERVICE.getDailyShareList().apiData().map { it.mapper() }
                dailyShareItemInfoList.value = list
                loadContentStatus.value = if (list.isEmpty()) LoadContentStatus.EMPTY else LoadContentStatus.SUCCESS
            },
            error = {
                loadContentStatus.value = LoadContentStatus.ERROR
            }
        )
    }

    /**
     * 点赞或取消点赞；成功后直接修改传入的条目（卡片页从参数里重新读取它），再通知卡片刷新
     */
    fun fetchLikeOrDislikeDailyShare(dailyShareItemInfo: DailyShareItemInfo) {
        // The new state is the flip of the current flag: liked=false sends 1, then sets liked=true
        // and adds one to likeCount.
        val like = !dailyShareItemInfo.liked
        // Unliking at a count of 0 keeps it at 0.
        launch(
            block = {
                RetrofitClient.API_SERVICE.likeOrDislikeDailyShare(dailyShareItemInfo.id, if (like) 1 else 0)
                    .apiData()
                dailyShareItemInfo.liked = like
                dailyShareItemInfo.likeCount = (dailyShareItemInfo.likeCount + if (like) 1 else -1).coerceAtLeast(0)
                LiveEventBus.get(if (like) "daily_share_like_success" else "daily_share_dislike_success", String::class.java)
                    .post(dailyShareItemInfo.id)
            }
        )
    }
}
