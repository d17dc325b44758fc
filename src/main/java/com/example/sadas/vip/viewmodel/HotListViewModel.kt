/*
 * Pages through VIP-only content of one type, ten items per page. A refresh loads page 1 into
 * moreFunList and drives the whole-page load status. A load-more fetches the next page into
 * moreFunListMore and drives the list footer's status. currentPageIndex holds the last page that
 * returned items.
 */
package com.example.sadas.vip.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper
import com.example.sadas.vip.entity.HomeDataVipContentEntity

class HotListViewModel : BaseViewModel() {

    val moreFunList = MutableLiveData<MutableList<HomeDataVipContentEntity>>()

    val moreFunListMore = MutableLiveData<MutableList<HomeDataVipContentEntity>>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    private var currentPageIndex = 1

    /**
     * VIP专享内容分页
     * @param isRefresh true 加载第一页
     * @param type 0 有声书, 1 小说
     */
    fun loadMoreFun(isRefresh: Boolean, type: Int) {
        if (isRefresh) loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch({
            // A refresh always restarts at 1; a load-more asks for the page after the last one
            // that had items.
            val pageIndex = if (isRefresh) 1 else currentPageIndex + 1
            val data = RetrofitClient.API_SERVICE.homeDataVipContent(type, pageIndex, 10).apiData()
            val list = data.records?.map { it.mapper() } ?: emptyList()
            if (list.isEmpty()) {
                if (isRefresh) loadContentStatus.value = LoadContentStatus.EMPTY
                else loadMoreStatus.value = LoadMoreStatus.End
                // An empty page leaves currentPageIndex unchanged, so the next load-more asks for
                // the same page again.
                return@launch
            }
            if (isRefresh) {
                moreFunList.value = list.toMutableList()
                loadContentStatus.value = LoadContentStatus.SUCCESS
            } else {
                moreFunListMore.value = list.toMutableList()
            }
            currentPageIndex = pageIndex
            // Integer division. With total 25, 25/10 = 2, so page 3 ends. With total 30, page 3
            // reports Complete, and the next load-more gets an empty page 4 and ends there. A null
            // total counts as 0, so page 1 ends.
            loadMoreStatus.value =
                if ((data.total ?: 0) / 10 == pageIndex - 1) LoadMoreStatus.End else LoadMoreStatus.Complete
        }, {
            // Failures never toast: a refresh shows the error page, and a load-more marks the
            // footer as failed.
            if (isRefresh) loadContentStatus.value = LoadContentStatus.ERROR
            else loadMoreStatus.value = LoadMoreStatus.Fail
        }, showErrorToast = false)
    }
}
