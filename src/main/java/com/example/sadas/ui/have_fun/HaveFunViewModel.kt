/*
 * Loads a paged media list from the API and turns each record into a TemplateMediaStaggered
 * carrying a running position. The first-page load and the load-more path share currentPageIndex:
 * a first-page load resets it to 1, and each successful extra page advances it by one. Results and
 * progress are published as LiveData that HaveFunFragment observes: list data, refresh state,
 * full-page content state and load-more state.
 */
package com.example.sadas.ui.have_fun

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper

class HaveFunViewModel : BaseViewModel() {

    /**
     * True while a pull-to-refresh load is running; false once it succeeds or fails.
     */
    val refreshStatus = MutableLiveData<Boolean>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    /**
     * Last page loaded successfully. It changes only on success, so a failed load-more requests
     * the same page again.
     */
    private var currentPageIndex = 1

    /**
     * Replaces the whole list, while haveFunMorePageData holds only the newly fetched page, to be
     * appended.
     */
    val haveFunFirstPageData = MutableLiveData<List<MultiItemEntity>>()
    val haveFunMorePageData = MutableLiveData<List<MultiItemEntity>>()

    fun fetchHaveFunFirstPageData(isRefresh: Boolean) {
        if (isRefresh) {
            refreshStatus.value = true
        } else {
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        }
        launch(block = {
            val page = 1
            val pagerData = RetrofitClient.API_SERVICE.getHaveFunList(page).apiData()
            var multiItemData = pagerData.records?.mapIndexed { index, mediaResponseData ->
                TemplateMediaStaggered(mediaResponseData.mapper(), index)
            } ?: listOf()
            if (multiItemData.isEmpty()) {
                // Content is replaced by the empty state, and no load-more status is set.
                if (isRefresh) refreshStatus.value = false
                loadContentStatus.value = LoadContentStatus.EMPTY
                return@launch
            }
            haveFunFirstPageData.value = multiItemData.toMutableList()
            if (isRefresh) {
                refreshStatus.value = false
            } else {
                // With a total of 25, 25 / 10 is 2, not 0, so load-more stays available.
                loadContentStatus.value = LoadContentStatus.SUCCESS
            }
            currentPageIndex = page
            // pages hold 10 items each
            loadMoreStatus.value =
                if ((pagerData.total ?: 0) / 10 == 0) LoadMoreStatus.End else LoadMoreStatus.Complete
        },
            error = { _ ->
                if (isRefresh) {
                    refreshStatus.value = false
                    // A failed refresh keeps the current list and only shows a toast.
                    toastShort(R.string.network_error_text)
                } else {
                    // A failed initial load shows the error page, whose retry calls the fragment's
                    // initData.
                    loadContentStatus.value = LoadContentStatus.ERROR
                }
            },
            showErrorToast = false)
    }

    /**
     * Positions are offset by ten per page already loaded: fetching page 2 while currentPageIndex
     * is 1 gives indices 10 to 19. Load-more ends when total / 10 equals the previous page number,
     * so a total of 25 ends after page 3, since 2 equals 3 - 1. Any error sets the Fail status.
     */
    fun fetchHaveFunMorePageData() {
        launch(block = {
            val page = currentPageIndex + 1
            val pagerData = RetrofitClient.API_SERVICE.getHaveFunList(page).apiData()
            // positions continue after the items of the pages already loaded
            var multiItemData = pagerData.records?.mapIndexed { index, mediaResponseData ->
                TemplateMediaStaggered(
                    mediaResponseData.mapper(),
                    index + 10 * currentPageIndex
                )
            } ?: listOf()
            if (multiItemData.isEmpty()) {
                // An empty page ends paging and leaves currentPageIndex unchanged.
                loadMoreStatus.value = LoadMoreStatus.End
                return@launch
            }
            haveFunMorePageData.value = multiItemData.toMutableList()
            currentPageIndex = page
            loadMoreStatus.value =
                if ((pagerData.total ?: 0) / 10 == page - 1) LoadMoreStatus.End else LoadMoreStatus.Complete
        },
            error = { _ ->
                loadMoreStatus.value = LoadMoreStatus.Fail
            },
            showErrorToast = false)
    }
}
