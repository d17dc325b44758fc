/*
 * Loads a media item's comments page by page for a list screen. The first-page fetch drives the
 * whole-screen load status and resets the page counter. The more-page fetch requests the page
 * after currentPageIndex and advances the counter only when rows arrive. Both publish mapped lists
 * to separate LiveData and set loadMoreStatus, so the first-page call must run before any
 * more-page call.
 */
package com.example.sadas.a_audio_book.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.MediaCommentInfo2
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper

class PlayCommentViewModel : BaseViewModel() {

    //加载更多状态
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    //当前的页号
    private var currentPageIndex = 1

    //分页首页评论
    val commentFirstPageData = MutableLiveData<MutableList<MediaCommentInfo2>>()

    //分页更多评论
    val commentMorePageData = MutableLiveData<MutableList<MediaCommentInfo2>>()

    //评论分页信息首页
    fun fetchCommentFirstPageData(mediaId: String) {
        launch(
            {
                loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
                val apiData = RetrofitClient.API_SERVICE.getMediaCommentList(mediaId, 1)
                    .apiData()
                // A null records list is treated as empty.
                val listData = apiData.records?.map {
                    it.mapper()
                } ?: listOf()

                if (listData.isEmpty()) {
                    loadContentStatus.value = LoadContentStatus.EMPTY
                } else {
                    // This mapping starts again from the raw records' mapped form, so each record
                    // passes through mapper() twice before reaching the LiveData.
                    commentFirstPageData.value = listData.map {
                        it.mapper()
                    }.toMutableList()
                    loadContentStatus.value = LoadContentStatus.SUCCESS
                    // Resetting here makes the next more-page call request page 2.
                    currentPageIndex = 1
                    //说明加载更多完成
                    loadMoreStatus.value = if (
                        (apiData.total ?: 0) / 10 == 0
                    ) {
                        LoadMoreStatus.End
                    } else {
                        LoadMoreStatus.Complete
                    }
                }
            },
            {
                // Only the screen status changes on failure; loadMoreStatus keeps its previous
                // value.
                loadContentStatus.value = LoadContentStatus.ERROR
            }
        )
    }

    fun fetchCommentMorePageData(mediaId: String) {
        launch({
            val nextIndex = currentPageIndex + 1
            val apiData = RetrofitClient.API_SERVICE.getMediaCommentList(mediaId, nextIndex)
                .apiData()
            val listData = apiData.records?.map {
                it.mapper()
            } ?: listOf()
            if (listData.isEmpty()) {
                //没有数据
                loadMoreStatus.value = LoadMoreStatus.End
            } else {
                commentMorePageData.value = listData.map {
                    it.mapper()
                }.toMutableList()
                currentPageIndex = nextIndex
                // With a total of 25, loading page 3 gives 25/10 = 2 = 3-1 and End, while page 2
                // gives 2 ≠ 1 and Complete.
                loadMoreStatus.value = if ((apiData.total ?: 0)
                    / 10 == nextIndex - 1
                ) {
                    LoadMoreStatus.End
                } else {
                    LoadMoreStatus.Complete
                }
            }
        }, {
            // currentPageIndex is untouched on failure, so a retry requests the same page again.
            loadMoreStatus.value = LoadMoreStatus.Fail
        })


    }

}
