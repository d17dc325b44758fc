package com.example.sadas.ui.message_center

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.MessageInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper
import com.example.sadas.utils.putSpValue

/**
 * Loads messages page by page from the API. Each result is published through separate LiveData for
 * the first page, for appended pages and for the load-more footer state. currentPageIndex
 * remembers the last page that loaded successfully, so further requests continue from it. A
 * first-page load resets this index and drives the page-level loading, empty and error states. A
 * load-more call affects only the footer.
 */
class MessageCenterViewModel : BaseViewModel() {
    val messageFirstPageData = MutableLiveData<MutableList<MessageInfo>>()

    val messageMorePageData = MutableLiveData<MutableList<MessageInfo>>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    /**
     * This index moves forward only after a page loads successfully. A failed or empty load-more
     * asks for the same next page again.
     */
    private var currentPageIndex = 1

    fun fetchMessageFirstPageData() {
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch({
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
            val data = RetrofitClient.API_SERVICE.getMessageList(1).apiData()
            val mapList = data.records?.map {
                it.mapper()
            } ?: emptyList()
            if (mapList.isEmpty()) {
                loadContentStatus.value = LoadContentStatus.EMPTY
                return@launch
            }
            // Saves the first record's id as the newest message id, or "-1" if that id is null.
            putSpValue("read_newest_message_id_key", mapList.firstOrNull()?.id ?: "-1")
            messageFirstPageData.value = mapList.toMutableList()
            loadContentStatus.value = LoadContentStatus.SUCCESS
            currentPageIndex = 1
            // pages hold 10 messages each
            loadMoreStatus.value = if ((data.total ?: 0) / 10 == 0) {
                LoadMoreStatus.End
            } else {
                LoadMoreStatus.Complete
            }
        }, {
            loadContentStatus.value = LoadContentStatus.ERROR
        }, showErrorToast = false)
    }

    fun fetchMessageMorePageData() {
        launch({
            val nextPageIndex = currentPageIndex + 1
            val data = RetrofitClient.API_SERVICE.getMessageList(nextPageIndex).apiData()
            val mapList = data.records?.map {
                it.mapper()
            } ?: emptyList()
            if (mapList.isEmpty()) {
                loadMoreStatus.value = LoadMoreStatus.End
                return@launch
            }
            messageMorePageData.value = mapList.toMutableList()
            currentPageIndex = nextPageIndex
            // With a total of 25, page 2 compares 2 with 1 and gives Complete. Page 3 compares 2
            // with 2 and gives End.
            loadMoreStatus.value = if ((data.total ?: 0) / 10 == nextPageIndex - 1) {
                LoadMoreStatus.End
            } else {
                LoadMoreStatus.Complete
            }
        }, {
            // Fail lets the footer offer a retry. currentPageIndex is left unchanged.
            loadMoreStatus.value = LoadMoreStatus.Fail
        }, showErrorToast = false)
    }

}
