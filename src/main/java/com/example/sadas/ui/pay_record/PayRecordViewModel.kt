/*
 * Loads the user's payment records one page at a time through the API, maps each record to
 * PayRecordInfo and publishes the results through LiveData. The first-page fetch drives the
 * whole-screen load state and resets the page counter. The more-page fetch moves currentPageIndex
 * forward only after a non-empty page arrives, and it reports only through loadMoreStatus. Both
 * fetches run inside BaseViewModel's launch with error toasts turned off, so a failure shows up
 * only as a status value.
 */
package com.example.sadas.ui.pay_record

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.PagingApiData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.api.domain.PayRecordApiData
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.PayRecordInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper

class PayRecordViewModel : BaseViewModel() {

    /**
     * Drives the list's load-more footer: End stops paging, Complete allows another request, and
     * Fail marks a failed request.
     */
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    /**
     * Last page loaded successfully; the next more-page request asks for this value plus one.
     */
    private var currentPageIndex: Int = 1

    val payRecordFirstPageData = MutableLiveData<List<PayRecordInfo>>()
    /**
     * Holds only the records of the latest extra page, not the whole list built up so far.
     */
    val payRecordMorePageData = MutableLiveData<List<PayRecordInfo>>()

    /**
     * The footer is End when total / 10 is 0. For example, total 8 gives 0, so End; total 25 gives
     * 2, so Complete.
     */
    fun fetchPayRecordFirstPageData() {
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch(block = {
            val data = RetrofitClient.API_SERVICE.getUserPayRecordList(pageIndex = 1).apiData()
            val list = data.records?.map { it.mapper() } ?: emptyList()
            if (list.isEmpty()) {
                // An empty first page stops here, leaving the list data, page index and footer
                // unchanged.
                loadContentStatus.value = LoadContentStatus.EMPTY_NEED_GOTO_HOME
                return@launch
            }
            payRecordFirstPageData.value = list.toMutableList()
            loadContentStatus.value = LoadContentStatus.SUCCESS
            currentPageIndex = 1
            // pages hold 10 records each
            loadMoreStatus.value = if (((data.total ?: 0) / 10) == 0) LoadMoreStatus.End else LoadMoreStatus.Complete
        }, error = {
            loadContentStatus.value = LoadContentStatus.ERROR
        }, showErrorToast = false)
    }

    /**
     * The footer becomes End when total / 10 equals the page before the one fetched. With total 25
     * and page 3, 25 / 10 = 2 = 3 - 1, so End.
     */
    fun fetchPayRecordMorePageData() {
        launch(block = {
            val pageIndex = currentPageIndex + 1
            val data = RetrofitClient.API_SERVICE.getUserPayRecordList(pageIndex = pageIndex).apiData()
            val list = data.records?.map { it.mapper() } ?: emptyList()
            if (list.isEmpty()) {
                // An empty page ends paging without moving the counter forward.
                loadMoreStatus.value = LoadMoreStatus.End
                return@launch
            }
            payRecordMorePageData.value = list.toMutableList()
            currentPageIndex = pageIndex
            loadMoreStatus.value = if (((data.total ?: 0) / 10) == pageIndex - 1) LoadMoreStatus.End else LoadMoreStatus.Complete
        }, error = {
            loadMoreStatus.value = LoadMoreStatus.Fail
        }, showErrorToast = false)
    }

}
