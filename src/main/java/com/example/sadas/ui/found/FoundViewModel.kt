/*
 * Loads the discovery screen by requesting the template list and the media type list at the same
 * time, then merging them into one list for display. The first item of that list is a card of
 * media types, and the templates follow it. Results and progress states go out through LiveData. A
 * refresh drives `refreshStatus`, while a first load drives `loadContentStatus`. Every outcome,
 * success or failure, clears whichever indicator was started.
 */
package com.example.sadas.ui.found

import androidx.lifecycle.MutableLiveData

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.brvah.provider.TemplateMediaType
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.utils.mapper
import kotlinx.coroutines.async

class FoundViewModel : BaseViewModel() {

    //下拉刷新状态
    val refreshStatus = MutableLiveData<Boolean>()

    // "发现"-模板信息数据
    val foundTemplateListData = MutableLiveData<MutableList<MultiItemEntity>>()

    //上拉加载更多状态
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    fun fetchFoundTemplateList(isRefresh: Boolean) {
        if (isRefresh) {
            refreshStatus.value = true //显示刷新动画
        } else {
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING //显示加载提示动画
        }
        launch(
            { //并发
                // Both requests start before either is awaited, so they run concurrently. The
                // templates are awaited first, then the types.
                val templateDeferred =
                    async { RetrofitClient.API_SERVICE.getMediaFoundList() }
                val mediaTypeDeferred = async { RetrofitClient.API_SERVICE.getMediaTypeList() }
                val itemList = mutableListOf<MultiItemEntity>().apply {
                    //请求模板列表接口
                    val templateListResponseData = templateDeferred.await()
                    val templateInfoList = templateListResponseData.apiData()
                    // Templates whose `mapper()` returns null are dropped.
                    templateInfoList.mapNotNull { item ->
                        item.mapper()
                    }.let {
                        addAll(it)
                    }
                }

                val typeInfoList = mutableListOf<MediaTypeInfo>().apply {
                    // A fixed "all content" entry with id "-1" always heads the type card. The
                    // short-video entry with id "-2" follows only when that module is enabled.
                    add(
                        MediaTypeInfo(
                            "-1",
                            SadaActivityManager.topActivity.getStringCompat(R.string.all_content_text),
                            "全部内容",
                            "",
                            isSelected = false
                        )
                    )
                    if (enableShortVideoModule) {
                        add(
                            MediaTypeInfo(
                                "-2",
                                SadaActivityManager.topActivity.getStringCompat(R.string.short_video_text),
                                "短剧",
                                "",
                                isSelected = false
                            )
                        )
                    }
                    val mediaTypeListResult = mediaTypeDeferred.await()
                    val mediaTypeList = mediaTypeListResult.apiData()
                    //只取接口返回的前若干个类型
                    val typeLength = if (enableShortVideoModule) 10 else 11
                    for (i in 0 until typeLength) {
                        val mediaTypeInfo = mediaTypeList.getOrNull(i)?.mapper()
                        mediaTypeInfo?.let { add(it) }
                    }
                }

                //列表首项为媒体类型卡片
                itemList.add(0, TemplateMediaType(typeInfoList))

                foundTemplateListData.value = itemList //请求成功的数据
                // The whole list arrives in one request with no paging, so load-more is marked
                // finished at once.
                loadMoreStatus.value = LoadMoreStatus.End

                if (isRefresh) {
                    refreshStatus.value = false
                } else {
                    loadContentStatus.value = LoadContentStatus.SUCCESS
                }
            },
            {
                // On failure the previously published list stays untouched, and only the indicator
                // that this call started is reset.
                if (isRefresh) {
                    refreshStatus.value = false
                } else {
                    loadContentStatus.value = LoadContentStatus.ERROR
                }
            },
            showErrorToast = isRefresh
        )
    }
}
