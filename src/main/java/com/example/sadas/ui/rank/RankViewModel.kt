/*
 * Fetches the listening-time leaderboard and publishes it as three LiveData values: the ranking
 * date, the ranked rows, and the current user's own row, whose rank is taken from a matching row
 * in the freshly built list.
 */
package com.example.sadas.ui.rank

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.RankInfo

class RankViewModel : BaseViewModel() {

    val meRankInfo = MutableLiveData<RankInfo>()
    val rankList = MutableLiveData<List<RankInfo>>()
    val rankDateText = MutableLiveData<String>()

    fun fetchRankList() {
        // The LiveData values are set through value, so this block has to run on the main thread.
        launch({
            val topRankApiData = RetrofitClient.API_SERVICE.getRankList().apiData()
            rankDateText.value = topRankApiData.rankingDate.orEmpty()
            val listenTimeApiDataList = topRankApiData.list
            // A null or empty list gives size 0, so rankList becomes empty and the user's rank
            // ends up 0.
            val listenTimeApiDataListSize = listenTimeApiDataList?.size ?: 0
            // Rank is index plus one, and playTime is cut to whole minutes, so 150 gives "2". A
            // list with a single entry marks that row as both first and last.
            rankList.value = mutableListOf<RankInfo>().apply {
                for (rankIndex in 0 until listenTimeApiDataListSize) {
                    listenTimeApiDataList!![rankIndex].let { userListenTimeData ->
                        add(
                            RankInfo(
                                rankIndex + 1,
                                userListenTimeData.sadaUserId ?: -1,
                                userListenTimeData.nickName ?: "unknown",
                                ((userListenTimeData.playTime ?: 0) / 60).toString(),
                                userListenTimeData.avatar.orEmpty(),
                                first = rankIndex == 0,
                                last = rankIndex == listenTimeApiDataListSize - 1
                            )
                        )
                    }
                }
            }
            rankList.value?.find {
                it.userId == topRankApiData.sadaUserId
            }.let {
                // find returns the first row whose userId equals the response's sadaUserId. If no
                // row matches, the rank stays 0.
                meRankInfo.value = RankInfo(
                    rank = if (it != null) rankList.value?.indexOf(it)?.plus(1) ?: 0 else 0,
                    userId = topRankApiData.sadaUserId ?: 0,
                    username = topRankApiData.nickName ?: "unknown",
                    totalListenTime = ((topRankApiData.playTime ?: 0) / 60).toString(),
                    userHeadPicUrl = topRankApiData.avatar.orEmpty(),
                    first = false,
                    last = false
                )
            }
        })
    }
}
