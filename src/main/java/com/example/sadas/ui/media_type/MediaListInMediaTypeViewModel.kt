/*
 * Pages a category's albums into staggered-template items. The first-page call loads page 1 as a
 * pull refresh or a full-screen load and resets currentPageIndex; the more-page call fetches the
 * page after it, and both set loadMoreStatus by comparing the server total with pages loaded.
 */
package com.example.sadas.ui.media_type

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper

/**
 * 分类下的专辑列表，每页 10 条；status 0 全部、1 连载中、2 已完结
 */
class MediaListInMediaTypeViewModel : BaseViewModel() {

    /**
     * Refresh indicator: true while a pull refresh runs, false when it ends either way.
     */
    val refreshStatus = MutableLiveData<Boolean>()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    val mediaListFirstPageData = MutableLiveData<List<MultiItemEntity>>()
    val mediaListMorePageData = MutableLiveData<List<MultiItemEntity>>()

    // 最后一次成功加载的页码
    private var currentPageIndex = 1

    /**
     * Status 0 is sent as null, so no status is passed; after page 1 a total of 10 ends paging
     * while 11 leaves it open.
     */
    fun fetchMediaListFirstPageData(typeId: String, status: Int, isRefresh: Boolean) {
        // A refresh keeps the current page visible and its errors only stop the indicator, while a
        // full load shows the error page.
        if (isRefresh) refreshStatus.value = true
        else loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch(
            block = {
                val pagerData = RetrofitClient.API_SERVICE.getMediaListInMediaType(1, typeId, status.takeIf { it != 0 }).apiData()
                val list = pagerData.records?.mapIndexed { index, data -> TemplateMediaStaggered(data.mapper(), index) } ?: listOf()
                currentPageIndex = 1
                mediaListFirstPageData.value = list
                if (isRefresh) refreshStatus.value = false
                loadContentStatus.value = if (list.isEmpty()) LoadContentStatus.EMPTY else LoadContentStatus.SUCCESS
                loadMoreStatus.value = if ((pagerData.total ?: 0) <= PAGE_SIZE) LoadMoreStatus.End else LoadMoreStatus.Complete
            },
            error = {
                if (isRefresh) refreshStatus.value = false
                else loadContentStatus.value = LoadContentStatus.ERROR
            }
        )
    }

    /**
     * Items are indexed across pages: with currentPageIndex 1, the first item of page 2 gets index
     * 10. A failed call leaves currentPageIndex as is, so the next call asks for the same page.
     */
    fun fetchMediaListMorePageDataList(typeId: String, status: Int) {
        launch(
            block = {
                val page = currentPageIndex + 1
                val pagerData = RetrofitClient.API_SERVICE.getMediaListInMediaType(page, typeId, status.takeIf { it != 0 }).apiData()
                val list = pagerData.records?.mapIndexed { index, data ->
                    TemplateMediaStaggered(data.mapper(), index + PAGE_SIZE * currentPageIndex)
                } ?: listOf()
                if (list.isEmpty()) {
                    // An empty page ends paging without advancing currentPageIndex.
                    loadMoreStatus.value = LoadMoreStatus.End
                    return@launch
                }
                currentPageIndex = page
                mediaListMorePageData.value = list
                loadMoreStatus.value = if ((pagerData.total ?: 0) <= page * PAGE_SIZE) LoadMoreStatus.End else LoadMoreStatus.Complete
            },
            error = {
                loadMoreStatus.value = LoadMoreStatus.Fail
            }
        )
    }

    companion object {
        /**
         * Not sent with requests; used for total checks and index offsets, e.g. a total of 25
         * stays open after page 2 and ends on page 3.
         */
        private const val PAGE_SIZE = 10
    }
}
