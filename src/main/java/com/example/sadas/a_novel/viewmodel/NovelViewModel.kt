/*
 * Loads the novel store's home screen data and two paged lists from the API, and publishes each
 * result through LiveData that the UI observes. loadNovelStoreConfig fills the banner and grid
 * recommendation from the first two config templates, loadMoreFun pages the waterfall list, and
 * loadNovelShelf pages the shelf list. The two page counters are the only state kept between
 * calls: each holds the last page loaded successfully, a refresh resets it to zero, and each
 * request asks for the next page. A refresh publishes to the full-list LiveData and a plain load
 * publishes to the matching "More" LiveData, so observers can replace or append.
 */
package com.example.sadas.a_novel.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.a_novel.entity.NovelShelfEntity
import com.example.sadas.a_novel.entity.NovelWaterfallEntity
import com.example.sadas.a_novel.entity.SadaAppPageNovelVosEntity
import com.example.sadas.api.RetrofitClient
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper

class NovelViewModel : BaseNovelViewModel() {

    //更多好玩列表页码
    private var pageNo = 0

    //小说书架页码
    private var pageNoShelf = 0

    //上拉加载更多状态
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    //模板名称
    val recommendTemplateName = MutableLiveData<String>()

    //是否刷新完成 true 刷新中 false 刷新完成
    val refreshStatus = MutableLiveData<Boolean>()

    //轮播数据
    val bannerList = MutableLiveData<List<SadaAppPageNovelVosEntity>>()

    //首页推荐模板数据
    val recommendList = MutableLiveData<List<SadaAppPageNovelVosEntity>>()

    //更多好玩列表数据
    val moreFunList = MutableLiveData<List<NovelWaterfallEntity>>()

    //更多好玩列表Load More数据
    val moreFunListMore = MutableLiveData<List<NovelWaterfallEntity>>()

    //小说书架列表
    val novelShelfList = MutableLiveData<List<NovelShelfEntity>>()

    //小说书架列表Load More数据
    val novelShelfMoreList = MutableLiveData<List<NovelShelfEntity>>()

    //轮播图模板名称
    var bannerInstanceName = ""

    //首页推荐模板名称
    var recommendInstanceName = ""

    /**
     * Page size shared by both paged lists.
     */
    var pageSize = 10

    /**
     * 获取小说商城配置
     */
    fun loadNovelStoreConfig(isRefresh: Boolean = false) {
        // Pull-to-refresh shows its own indicator, while a first load drives the whole-page load
        // state instead.
        if (isRefresh) {
            refreshStatus.value = true
        } else {
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        }
        launch(
            {
                // Set when either template yields at least one item; it decides between SUCCESS
                // and EMPTY.
                var hasData = false
                val config = RetrofitClient.API_SERVICE.getNovelStoreConfig().apiData()
                // Templates are taken by position: index 0 is the banner and index 1 is the grid.
                // Any further entries are ignored.
                if (config.isNotEmpty()) {
                    //轮播
                    config[0].apply {
                        bannerList.value = ArrayList<SadaAppPageNovelVosEntity>().apply {
                            // A null item list still publishes an empty banner list and leaves
                            // hasData unchanged.
                            sadaAppPageNovelVos?.forEach {
                                add(it.mapper())
                                hasData = true
                            }
                            // Falls back to the fixed Chinese name when the template has no
                            // templateNameCn.
                            bannerInstanceName = templateNameCn ?: "小说首页轮播大图"
                        }
                    }
                }
                if (config.size > 1) {
                    //宫格推荐
                    config[1].apply {
                        recommendTemplateName.value = this.templateName
                        recommendList.value = ArrayList<SadaAppPageNovelVosEntity>().apply {
                            sadaAppPageNovelVos?.forEach {
                                add(it.mapper())
                                hasData = true
                            }
                            recommendInstanceName = templateNameCn ?: "小说宫格推荐"
                        }
                    }
                }
                // The store config has no paging, so load more is marked as ended after every
                // successful load.
                loadMoreStatus.value = LoadMoreStatus.End
                if (isRefresh) {
                    refreshStatus.value = false
                } else {
                    loadContentStatus.value =
                            if (hasData) LoadContentStatus.SUCCESS else LoadContentStatus.EMPTY
                }
            },
            {
                // On failure the refresh indicator is stopped, and the page shows the error state
                // even during a refresh.
                if (isRefresh) {
                    refreshStatus.value = false
                }
                loadContentStatus.value = LoadContentStatus.ERROR
            }
        )
    }

    fun loadMoreFun(isRefresh: Boolean = false) {
        // Reset so that the request below asks for page 1.
        if (isRefresh) {
            pageNo = 0
        }
        launch(
            {
                val newPage = RetrofitClient.API_SERVICE.getNovelWaterfall(pageNo + 1, pageSize)
                        .apiData()
                ArrayList<NovelWaterfallEntity>().apply {
                    // Null records give an empty list, which still counts as a loaded page.
                    newPage.records?.forEach {
                        add(it.mapper())
                    }
                }.let {
                    // Advanced only after the request succeeds, so a failed load more retries the
                    // same page. For example, a refresh requests page 1 and leaves pageNo at 1, so
                    // the next load more requests page 2.
                    pageNo += 1
                    if (isRefresh) {
                        moreFunList.value = it
                    } else {
                        moreFunListMore.value = it
                    }
                }
            },
            {
                if (isRefresh) {
                    refreshStatus.value = false
                }
                loadContentStatus.value = LoadContentStatus.ERROR
            }
        )
    }

    /**
     * isInit controls the whole-page load state, and isRefresh controls the refresh indicator and
     * the page reset; both can be true at once.
     */
    fun loadNovelShelf(isInit: Boolean, isRefresh: Boolean) {
        if (isInit) {
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        }
        if (isRefresh) {
            pageNoShelf = 0
            refreshStatus.value = true
        }
        launch(
            {
                val newPage =
                        RetrofitClient.API_SERVICE.getNovelShelfList(pageNoShelf + 1, pageSize)
                                .apiData()
                ArrayList<NovelShelfEntity>().apply {
                    newPage.records?.forEach {
                        add(it.mapper())
                    }
                }.let {
                    pageNoShelf += 1
                    if (isRefresh) {
                        // A refresh replaces the shelf list; otherwise the page goes to
                        // novelShelfMoreList to be appended.
                        novelShelfList.value = it
                    } else {
                        novelShelfMoreList.value = it
                    }
                }
                if (isInit) {
                    loadContentStatus.value = LoadContentStatus.SUCCESS
                }
                if (isRefresh) {
                    refreshStatus.value = false
                }
            },
            {
                if (isInit) {
                    loadContentStatus.value = LoadContentStatus.SUCCESS
                }
                if (isRefresh) {
                    refreshStatus.value = false
                }
            }
        )

    }
}
