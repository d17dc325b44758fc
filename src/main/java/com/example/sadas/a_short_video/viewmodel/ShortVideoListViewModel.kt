/*
 * Loads short-video lists through RetrofitClient, maps each record with mapper into VideoInfo and
 * publishes the results through separate LiveData fields so each screen observes only its own
 * list. The home feed is paged: fetchFirstPageHomeVideoList resets currentPageIndex and sets
 * homeHaveMoreVideoData, which fetchMorePageHomeVideoList needs before it will request anything.
 * The other methods fetch lists tied to one video id, with or without loadContentStatus updates.
 * Stored Job handles keep two load-more requests of the same kind from running at once.
 */
package com.example.sadas.a_short_video.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.PagingApiData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.api.domain.VideoInfoApiData
import com.example.sadas.entity.VideoInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper
import com.example.sadas.viewmodel.OrderViewModel
import com.lzx.starrysky.utils.orDef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.util.ArrayList
import java.util.Random

class ShortVideoListViewModel : OrderViewModel() {

    //扩展的“推荐”Tab下的视频列表数据项
    val specificVideoList: MutableLiveData<List<VideoInfo>> = MutableLiveData()

    //更新已解锁视频的列表数据项
    val updateUnlockSpecificVideoList: MutableLiveData<List<VideoInfo>> = MutableLiveData()

    //上拉加载更多的视频列表数据项
    val moreSpecificVideoList: MutableLiveData<List<VideoInfo>> = MutableLiveData()

    //存储视频列表的所有媒体资源id的List
    val allVideoMediaIdList = ArrayList<String>()
    val allVideoMediaIdRequestSuccess = MutableLiveData<Boolean>()

    /**
     * Drawn once per view model in the range 0 to 32 and sent with every page request, so all
     * pages of one session use the same factor.
     */
    private val recommendRandomFactor = Random().nextInt(33)   //随机推荐因子

    //-------------------------------------------------------------------------
    //主页(短视频)第一页视频列表数据项
    val homeFirstPageVideoList: MutableLiveData<List<VideoInfo>> = MutableLiveData()

    //主页(短视频)上拉加载更多的视频列表数据项
    val homeMorePageVideoList: MutableLiveData<List<VideoInfo>> = MutableLiveData()

    //主页(短视频)当前的分页页码
    private var currentPageIndex = 1

    //主页(短视频)上拉加载更多是否还有视频数据
    private var homeHaveMoreVideoData = false

    //主页(短视频)上拉加载更多异步任务
    private var homeMorePageVideoListJob: Job? = null

    private var moreSpecificVideoListJob: Job? = null

    /**短视频请求第一页推荐视频列表*/
    fun fetchFirstPageHomeVideoList() {
        // Loading is shown before the request; the error block switches it to ERROR.
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch({
            val data = RetrofitClient.API_SERVICE.getRecommendShortVideoList(1,recommendRandomFactor)
                .apiData<PagingApiData<VideoInfoApiData>>()
            val list: List<VideoInfo> = data.records?.map { item ->
                item.mapper()
            } ?: emptyList()
            if (list.isEmpty()) loadContentStatus.value = LoadContentStatus.EMPTY
            else {
                homeMorePageVideoListJob?.cancel()
                homeFirstPageVideoList.value = list
                loadContentStatus.value = LoadContentStatus.SUCCESS
                currentPageIndex = 1
                // Integer division by 10 decides paging: a total of 25 gives 2, so more pages
                // exist, while a total of 8 gives 0, so load-more stays disabled.
                homeHaveMoreVideoData = (data.total ?: 0) / 10 != 0
            }
        }, {
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }

    /**短视频请求更多页推荐视频列表*/
    fun fetchMorePageHomeVideoList() {
        if (!homeHaveMoreVideoData) return
        // Returns early while the previous load-more job is still active, so the same page is not
        // requested twice.
        if (homeMorePageVideoListJob?.isActive.orDef()) return
        homeMorePageVideoListJob = launch({
            // currentPageIndex only advances after a non-empty response, so a failed request asks
            // for the same page again next time.
            val nextPageIndex = currentPageIndex + 1
            val data = RetrofitClient.API_SERVICE.getRecommendShortVideoList(nextPageIndex,recommendRandomFactor)
                .apiData<PagingApiData<VideoInfoApiData>>()
            val list: List<VideoInfo> = data.records?.map { item ->
                item.mapper()
            } ?: emptyList()
            // An empty page ends paging until the first page is fetched again.
            if (list.isEmpty()) homeHaveMoreVideoData = false
            else {
                homeMorePageVideoList.value = list
                currentPageIndex = nextPageIndex
                // With a total of 25, loading page 2 compares 2 with 1 and keeps paging, while
                // page 3 compares 2 with 2 and stops.
                homeHaveMoreVideoData = (data.total ?: 0) / 10 != nextPageIndex - 1
            }
        })
    }

    /**更新“推荐”Tab下的视频列表数据项*/
    fun fetchSpecificVideoList(videoId: String) {
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch({
            // If records is null, observers receive null rather than an empty list.
            specificVideoList.value = RetrofitClient.API_SERVICE.getSpecificShortVideoList(videoId)
                .apiData<PagingApiData<VideoInfoApiData>>().records?.map { item ->
                    item.mapper()
                }
            loadContentStatus.value = LoadContentStatus.SUCCESS
        }, {
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }

    /**请求视频列表中所有id*/
    fun fetchAllVideoMediaIdList(isLandscapeVideo: Boolean) {
        launch(
            fetchAllVideoMediaIdListBlock(isLandscapeVideo, this),
            {
                //失败后延时500ms重试
                delay(500)
                // Retries with no limit, every 500 ms, until the request succeeds.
                fetchAllVideoMediaIdList(isLandscapeVideo)
            })
    }

    /**请求全部短剧id（横屏短剧 type "1"，竖屏 "0"）*/
    private fun fetchAllVideoMediaIdListBlock(
        isLandscapeVideo: Boolean,
        vm: ShortVideoListViewModel
    ): suspend CoroutineScope.() -> Unit = {
        val idList = RetrofitClient.API_SERVICE.getAllVideoMediaIdList(if (isLandscapeVideo) "1" else "0")
            .apiData<List<String>>()
        vm.allVideoMediaIdList.clear()
        vm.allVideoMediaIdList.addAll(idList)
        vm.allVideoMediaIdRequestSuccess.value = true
    }

    /**更新已解锁的视频列表数据项*/
    fun fetchUpdateUnlockSpecificVideoList(videoId:String) {
        // Runs silently without touching loadContentStatus, so refreshing unlocked items does not
        // put the screen back into a loading state.
        launch({
            updateUnlockSpecificVideoList.value = RetrofitClient.API_SERVICE.getSpecificShortVideoList(videoId)
                .apiData<PagingApiData<VideoInfoApiData>>().records?.map { item ->
                    item.mapper()
                }
        }, showErrorToast = false)
    }

    /**上拉加载更多*/
    fun fetchMoreSpecificVideoList(videoId:String) {
        // The same active-job guard as the home feed keeps load-more requests for this list from
        // overlapping.
        if (moreSpecificVideoListJob?.isActive.orDef()) return
        moreSpecificVideoListJob = launch({
            moreSpecificVideoList.value = RetrofitClient.API_SERVICE.getSpecificShortVideoList(videoId)
                .apiData<PagingApiData<VideoInfoApiData>>().records?.map { item ->
                    item.mapper()
                }
        }, showErrorToast = false)
    }

}
