/*
 * Loads a logged-in user's history-style lists page by page and publishes them through LiveData. A
 * first-page load picks one of five endpoints by historyType, wraps each record as a staggered
 * template item that carries its running position, and reports its outcome through
 * loadContentStatus and loadMoreStatus. fetchHistoryMorePageDataList asks for the page after
 * currentPageIndex, so it depends on an earlier non-empty first page with the same historyType.
 * Both loads assume pages of ten records.
 */
package com.example.sadas.ui.history

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.RetrofitClient
import com.example.sadas.api.domain.MediaInfoApiData
import com.example.sadas.api.domain.VideoMediaInfoApiData
import com.example.sadas.base.BaseViewModel
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.brvah.provider.TemplateVideoMediaStaggered
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.store.isLogin
import com.example.sadas.utils.mapper

class HistoryViewModel : BaseViewModel() {

    /**
     * True while a pull-to-refresh load is running; set back to false once the first page arrives,
     * whether it is empty or filled, and when the refresh fails.
     */
    val refreshStatus = MutableLiveData<Boolean>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    val historyFirstPageData =
        MutableLiveData<List<MultiItemEntity>>()

    /**
     * Holds only the items of the most recently fetched extra page, not the whole list.
     */
    val historyMorePageData =
        MutableLiveData<List<MultiItemEntity>>()

    /**
     * Reset to 1 only when a non-empty first page arrives, and advanced only after a non-empty
     * extra page.
     */
    private var currentPageIndex = 1


    fun fetchHistoryFirstPageData(
        historyType: Int,
        isRefresh: Boolean
    ) {
        if (isRefresh) {
            refreshStatus.value = true
        } else {
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        }
        // The login check runs after the loading signal, so NOT_LOGIN replaces it and no request
        // is sent.
        if (!isLogin()) {
            refreshStatus.value = false
            loadContentStatus.value = LoadContentStatus.NOT_LOGIN
            return
        }
        launch({
            // Types 1 to 4 each have their own endpoint; every other value falls through to the
            // purchased short-video list.
            val responseData = when (historyType) {
                1 -> {
                    RetrofitClient.API_SERVICE.getUserCollectMediaList(1)
                }
                2 -> {
                    RetrofitClient.API_SERVICE.getUserPlayHistoryMediaList(1)
                }
                3 -> {
                    RetrofitClient.API_SERVICE.getUserShortVideoPlayHistoryMediaList(1)
                }
                4 -> {
                    RetrofitClient.API_SERVICE.getUserBuyMediaList(1)
                }
                else -> {
                    RetrofitClient.API_SERVICE.getUserBuyShortVideoList(1)
                }
            }.apiData()
            var position = 0
            // position is counted before the type check, so a record of neither type still uses up
            // an index: for the records Media, other, Video the kept items get 0 and 2.
            val views = responseData.records?.mapNotNull {
                position++
                when (it) {
                    is MediaInfoApiData -> {
                        TemplateMediaStaggered(
                            it.mapper(),
                            position - 1
                        )
                    }
                    is VideoMediaInfoApiData -> {
                        TemplateVideoMediaStaggered(
                            it.mapper(),
                            position - 1
                        )
                    }
                    else -> null
                }
            } ?: emptyList()
            if (views.isEmpty()) {
                refreshStatus.value = false
                loadContentStatus.value = LoadContentStatus.EMPTY_NEED_GOTO_HOME
            } else {
                historyFirstPageData.value = views.toMutableList()
                refreshStatus.value = false
                loadContentStatus.value = LoadContentStatus.SUCCESS
                currentPageIndex = 1
                // Integer division by the page size: a total of 9 gives 0 and ends paging, while a
                // total of 25 gives 2 and leaves load more enabled.
                loadMoreStatus.value = if ((responseData.total ?: 0) / 10 == 0) {
                    LoadMoreStatus.End
                } else {
                    LoadMoreStatus.Complete
                }
            }
        }, {
            // stop the pull-to-refresh indicator when the request fails
            if (isRefresh) {
                refreshStatus.value = false
            } else {
                loadContentStatus.value = LoadContentStatus.ERROR
            }
        })
    }

    fun fetchHistoryMorePageDataList(
        historyType: Int
    ) {
        launch({
            // The next index is stored only after a non-empty result, so a failed or empty request
            // leaves currentPageIndex as it was.
            val pageIndex = currentPageIndex + 1
            val responseData =  when (historyType) {
                1 -> {
                    RetrofitClient.API_SERVICE.getUserCollectMediaList(pageIndex)
                }
                2 -> {
                    RetrofitClient.API_SERVICE.getUserPlayHistoryMediaList(pageIndex)
                }
                3 -> {
                    RetrofitClient.API_SERVICE.getUserShortVideoPlayHistoryMediaList(pageIndex)
                }
                4 -> {
                    RetrofitClient.API_SERVICE.getUserBuyMediaList(pageIndex)
                }
                else -> {
                    RetrofitClient.API_SERVICE.getUserBuyShortVideoList(pageIndex)
                }
            }.apiData()
            // positions continue after the items of the pages already loaded
            var position = currentPageIndex * 10
            // With currentPageIndex 1, the first item of page 2 gets position 10, right after page
            // 1's 0 to 9.
            val views = responseData.records?.mapNotNull {
                position++
                when (it) {
                    is MediaInfoApiData -> {
                        TemplateMediaStaggered(
                            it.mapper(),
                            position - 1
                        )
                    }
                    is VideoMediaInfoApiData -> {
                        TemplateVideoMediaStaggered(
                            it.mapper(),
                            position - 1
                        )
                    }
                    else -> null
                }
            } ?: emptyList()
            if (views.isEmpty()) {
                loadMoreStatus.value = LoadMoreStatus.End
            } else {
                historyMorePageData.value = views.toMutableList()
                currentPageIndex = pageIndex
                // With a total of 25, page 2 compares 2 with 1 and stays Complete, while page 3
                // compares 2 with 2 and ends.
                loadMoreStatus.value = if ((responseData.total ?: 0) / 10 == pageIndex - 1) {
                    LoadMoreStatus.End
                } else {
                    LoadMoreStatus.Complete
                }
            }
        }, {
            loadMoreStatus.value = LoadMoreStatus.Fail
        })
    }
}
