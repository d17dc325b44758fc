/*
 * Loads a media's sub-episode index list from the API one page at a time and joins each record
 * with its local play record and the id of the currently playing sub-episode. The first page goes
 * to subEpisodeIndexFirstPageData and drives loadContentStatus. Later pages go to
 * subEpisodeIndexMorePageData and drive loadMoreStatus. currentPageIndex links the two fetches, so
 * the first-page fetch must run before any load-more call.
 */
package com.example.sadas.a_audio_book.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.api.RetrofitClient
import com.example.sadas.api.domain.MediaSubEpisodeIndexApiData
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.MediaSubEpisodeIndexInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.room.SadaDatabase
import com.example.sadas.store.userId
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.mapper
import com.lzx.starrysky.utils.orDef

class AudioBookChapterListViewModel : BaseViewModel() {
    val loadMoreStatus: MutableLiveData<LoadMoreStatus> = MutableLiveData()

    /**
     * Holds the last page that loaded with data. A load-more that returns nothing or fails leaves
     * it unchanged, so the same page is requested again next time.
     */
    private var currentPageIndex: Int = 1

    /**
     * 首页推荐数据
     */
    val subEpisodeIndexFirstPageData: MutableLiveData<List<MediaSubEpisodeIndexInfo>> =
        MutableLiveData()

    /**
     * 更多推荐数据
     */
    val subEpisodeIndexMorePageData: MutableLiveData<List<MediaSubEpisodeIndexInfo>> =
        MutableLiveData()

    /**
     * 获取首页推荐数据
     */
    fun fetchFirstPageSubEpisodeIndexDataList(mediaId: String, sortType: Int) {
        launch({
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
            val subEpisodeIndexListApiData = RetrofitClient.API_SERVICE.getSubEpisodeIndexList(
                mediaId, 1, sortType
            ).apiData()
            val subEpisodeIndexInfoList = fillLocalPlayRecordInfo(
                mediaId,
                subEpisodeIndexListApiData.records
            )
            if (subEpisodeIndexInfoList.isEmpty()) {
                loadContentStatus.value = LoadContentStatus.EMPTY
            } else {
                //有效项才显示
                subEpisodeIndexFirstPageData.value = subEpisodeIndexInfoList.toMutableList()
                loadContentStatus.value = LoadContentStatus.SUCCESS
                currentPageIndex = 1
                // The total is divided by 10 with integer division, so a total of 25 gives 2 and a
                // missing total gives 0. When the result is 0, for example a total of 9, load-more
                // is marked End straight away.
                val maxPageTotal = (subEpisodeIndexListApiData.total ?: 0) / 10
                if (maxPageTotal == 0) loadMoreStatus.value = LoadMoreStatus.End
                else loadMoreStatus.value = LoadMoreStatus.Complete
            }
        }, {
            // A first-page failure replaces the whole content with the error state.
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }

    /**
     * 更多推荐数据
     */
    fun fetchMorePageRecommendDataList(mediaId: String, sortType: Int) {
        launch({
            val nextPageIndex = currentPageIndex + 1
            val subEpisodeIndexListApiData = RetrofitClient.API_SERVICE.getSubEpisodeIndexList(
                mediaId, nextPageIndex, sortType
            ).apiData()
            val subEpisodeIndexInfoList = fillLocalPlayRecordInfo(
                mediaId,
                subEpisodeIndexListApiData.records
            )
            if (subEpisodeIndexInfoList.isEmpty()) {
                loadMoreStatus.value = LoadMoreStatus.End
            } else {
                //有效项才显示
                subEpisodeIndexMorePageData.value = subEpisodeIndexInfoList.toMutableList()
                currentPageIndex = nextPageIndex
                val maxPageTotal = (subEpisodeIndexListApiData.total ?: 0) / 10
                // Load-more ends when maxPageTotal equals the number of pages loaded before this
                // one. With a total of 25, maxPageTotal is 2: loading page 2 compares 2 with 1 and
                // gives Complete, then loading page 3 compares 2 with 2 and gives End.
                if (maxPageTotal == nextPageIndex - 1) loadMoreStatus.value = LoadMoreStatus.End
                else loadMoreStatus.value = LoadMoreStatus.Complete
            }
        }, {
            // A load-more failure only marks load-more as Fail and keeps the list already shown.
            loadMoreStatus.value = LoadMoreStatus.Fail
        })
    }

    private fun fillLocalPlayRecordInfo(
        mediaId: String,
        records: List<MediaSubEpisodeIndexApiData>?
    ): List<MediaSubEpisodeIndexInfo> {
        if (records.isNullOrEmpty()) {
            return emptyList()
        }
        val mediaPlayRecordDao = SadaDatabase.instance.mediaPlayRecordDao()
        // A null id becomes an empty string, so the query list keeps one entry per record.
        val subEpisodeIdList = records.map { it.albumSubSetId ?: "" }
        val mediaPlayRecordList =
            mediaPlayRecordDao.getMediaPlayRecordList(mediaId, subEpisodeIdList, userId)
        val subEpisodeIndexInfoList = ArrayList<MediaSubEpisodeIndexInfo>(records.size)
        records.forEach {
            val mediaPlayRecord =
                mediaPlayRecordList?.find { recordInfo -> recordInfo.subEpisodeId == it.albumSubSetId }
            LogHelper.d("MediaSubEpisodeIndex", "${it.albumSubSetId}的本地播放记录为$mediaPlayRecord")
            subEpisodeIndexInfoList.add(
                it.mapper(
                    PlayManager.currentPlayMediaSubEpisodeInfo.value?.id ?: "-1",
                    mediaPlayRecord?.playProgressTime ?: 0L,
                    mediaPlayRecord?.playCompleteOnce.orDef()
                )
            )
        }
        return subEpisodeIndexInfoList
    }
}
