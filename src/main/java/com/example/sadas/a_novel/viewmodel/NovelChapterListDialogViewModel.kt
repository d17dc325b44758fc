/*
 * Loads a novel's chapter list page by page for a chapter-list dialog and publishes it through
 * LiveData for the view to observe. firstData resets paging to page one and fills either
 * firstPageData or sortFirstPageData, setting loadContentStatus. moreData then asks for the page
 * after currentPageIndex, posts it to morePageData and advances the index only on success. Both
 * set loadMoreStatus so a load-more adapter knows whether to keep paging. novelId and sortRule
 * must be set before either call.
 */
package com.example.sadas.a_novel.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.a_novel.dao.ChapterInfoEntity
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.store.getReportId
import com.example.sadas.store.getUserId
import com.example.sadas.store.isLogin

class NovelChapterListDialogViewModel:BaseViewModel() {


    //小说id
    var novelId:String = ""

    //当前章节id
    var curChapterId:String = ""
    //排序规则
    var sortRule = 1
    //加载更多状态
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    /**
     * 当前页数
     */
    private var currentPageIndex = 1

    /**
     * 每页大小
     */
    private var pageSize = 10

    /**
     * 第一次进入的数据列表
     */
    val firstPageData = MutableLiveData<List<ChapterInfoEntity>>()


    /**
     * 排序的数据列表
     */
    val sortFirstPageData = MutableLiveData<List<ChapterInfoEntity>>()

    /**
     * 更多的数据列表
     */
    val morePageData = MutableLiveData<List<ChapterInfoEntity>>()
    /**
     * 第一次加载
     */
    fun firstData(isSort:Boolean = false){
        launch({
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
            // Resetting here means a re-sort or reload always restarts paging, so a later moreData
            // asks for page two.
            currentPageIndex = 1
            // Logged-in users are identified by user id and others by report id, and the same id
            // is stored in every built entity.
            val id  = if (isLogin()){
                getUserId()
            }else{
                getReportId()
            }
            val result = RetrofitClient.API_SERVICE.chapterList(novelId,id,sortRule,currentPageIndex, pageSize).apiData()
            val tempList = mutableListOf<ChapterInfoEntity>()
            result.records?.forEach {
                // Missing fields fall back to empty text or false, and sortNum is shifted down by
                // one with 0 when absent. The tenth value is true only when isFree is true or null
                // and isBuy is explicitly false.
                tempList.add(
                    ChapterInfoEntity(
                        id,
                        novelId,
                        it.novelSubSetId ?:"",
                        it.isBuy ?:false,
                        it.isFree ?:false,
                        it.novelSubsetName ?:"",
                        it.novelSubsetNameCn ?:"",
                        it.playCount?:"",
                        it.sortNum?.minus(1) ?: 0,
                        (it.isFree ?:true)&& it.isBuy !=null && (it.isBuy  == false),
                        false,
                        false
                    )
                )
            }
            // An empty first page shows the empty state and leaves both list LiveData untouched.
            if (tempList.isEmpty()){
                loadContentStatus.value = LoadContentStatus.EMPTY
                return@launch
            }
            // Sorting writes to its own LiveData, so the observer can tell a reordered list apart
            // from the first load.
            if(isSort){
                sortFirstPageData.value = tempList
            }else{
                firstPageData.value = tempList
            }

            loadContentStatus.value = LoadContentStatus.SUCCESS
            // With currentPageIndex at 1 the right side is 0. A total of 7 gives 7/10 = 0, so End;
            // a total of 25 gives 2, so Complete.
            loadMoreStatus.value = if ((result.total ?:0)/10 == currentPageIndex-1){
                LoadMoreStatus.End
            }else{
                LoadMoreStatus.Complete
            }

        },{
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }

    /**
     * 分页数据
     */
    fun moreData(){
        launch({
            val id  = if (isLogin()){
                getUserId()
            }else{
                getReportId()
            }
            // The index is read as the next page but is not changed until the page has been
            // published, so a failed request can be retried for the same page.
            val result = RetrofitClient.API_SERVICE.chapterList(novelId,id,sortRule,currentPageIndex + 1, pageSize).apiData()
            val tempList = mutableListOf<ChapterInfoEntity>()
            result.records?.forEach {
                tempList.add(
                    ChapterInfoEntity(
                        id,
                        novelId,
                        it.novelSubSetId ?:"",
                        it.isBuy ?:false,
                        it.isFree ?:false,
                        it.novelSubsetName ?:"",
                        it.novelSubsetNameCn ?:"",
                        it.playCount?:"",
                        it.sortNum?.minus(1) ?: 0,
                        (it.isFree ?:true)&& it.isBuy !=null && (it.isBuy  == false),
                        false,
                        false
                    )
                )
            }
            // An empty later page ends paging rather than showing an empty state.
            if (tempList.isEmpty()){
                loadMoreStatus.value = LoadMoreStatus.End
                return@launch
            }
            morePageData.value = tempList
            loadMoreStatus.value = if ((result.total ?:0)/ pageSize == currentPageIndex){
                LoadMoreStatus.End
            }else{
                LoadMoreStatus.Complete
            }
            currentPageIndex ++
        },{
            // A failed page only marks load-more as failed, and the chapters already shown stay as
            // they are.
            loadMoreStatus.value = LoadMoreStatus.Fail
        })
    }


}
