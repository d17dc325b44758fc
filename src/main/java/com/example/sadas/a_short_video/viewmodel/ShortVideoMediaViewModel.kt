/*
 * Loads a paged list of short video records from the API, wraps each as a staggered grid item
 * tagged with its running position, and publishes the first page and each later page through
 * separate LiveData. The first-page call resets the page counter, and the more-page call advances
 * it only after a non-empty page, so the first page must load before any more-page call. A first
 * load reports through loadContentStatus, a pull-to-refresh through refreshStatus, and
 * loadMoreStatus tells the list whether another page may follow.
 */
package com.example.sadas.a_short_video.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.brvah.provider.TemplateVideoMediaStaggered
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper

class ShortVideoMediaViewModel : BaseViewModel() {
    val refreshStatus = MutableLiveData<Boolean>()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    /**
     * Last page loaded successfully; reset to 1 by every non-empty first-page load.
     */
    private var currentPageIndex = 1

    val shortVideoMediaFirstPageData = MutableLiveData<List<MultiItemEntity>>()
    val shortVideoMorePageData = MutableLiveData<List<MultiItemEntity>>()

    fun fetchShortVideoMediaFirstPageData(isRefresh: Boolean) {
        // A refresh only toggles the refresh indicator, while a first load shows the full-screen
        // loading state.
        if (isRefresh) refreshStatus.value = true
        else loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch({
            val shortVideoData = RetrofitClient.API_SERVICE.getShortVideoMediaList(1).apiData()
            var itemIndex = 0
            val multiItemEntityList = shortVideoData.records?.map {
                TemplateVideoMediaStaggered(it.mapper(), itemIndex++)
            } ?: emptyList()
            // Null or empty records show the EMPTY state and leave the page data and page index
            // untouched.
            if (multiItemEntityList.isEmpty()) {
                if (isRefresh) refreshStatus.value = false
                loadContentStatus.value = LoadContentStatus.EMPTY
            } else {
                shortVideoMediaFirstPageData.value = multiItemEntityList.toMutableList()
                if (isRefresh) refreshStatus.value = false
                else loadContentStatus.value = LoadContentStatus.SUCCESS
                currentPageIndex = 1
                // Pages hold 10 items each
                loadMoreStatus.value =
                    if ((shortVideoData.total ?: 0) / 10 == 0) LoadMoreStatus.End else LoadMoreStatus.Complete
            }
        }, { _ ->
            if (isRefresh) refreshStatus.value = false
            else loadContentStatus.value = LoadContentStatus.ERROR
        }, null, false)
    }

    fun fetchShortVideoMediaMorePageData() {
        launch({
            val nextPageIndex = currentPageIndex + 1
            val currentVideoData =
                RetrofitClient.API_SERVICE.getShortVideoMediaList(nextPageIndex).apiData()
            // Continues numbering across pages: after page 1 (items 0 to 9), page 2 items get 10
            // to 19.
            var itemIndex = currentPageIndex * 10
            val multiItemEntityList = currentVideoData.records?.map {
                TemplateVideoMediaStaggered(it.mapper(), itemIndex++)
            } ?: emptyList()
            if (multiItemEntityList.isEmpty()) loadMoreStatus.value = LoadMoreStatus.End
            else {
                shortVideoMorePageData.value = multiItemEntityList.toMutableList()
                currentPageIndex = nextPageIndex
                loadMoreStatus.value =
                    if ((currentVideoData.total
                            ?: 0) / 10 == nextPageIndex - 1
                    ) LoadMoreStatus.End else LoadMoreStatus.Complete
            }
        }, { _ ->
            loadMoreStatus.value = LoadMoreStatus.Fail
        }, null, false)
    }

}
