/*
 * Shared view model for the novel screens: it holds the current book and chapter state and wraps
 * the bookshelf, reading-history and statistics requests. Requests run through the inherited
 * launch with a work block and a second block that clears the inherited pageLoadingShow flag.
 * Shelf changes that succeed post true on the "novel_shelf_refresh" bus key. novelId and curChapId
 * must be set before the reporting calls, which read them directly.
 */
package com.example.sadas.a_novel.viewmodel

import androidx.lifecycle.MutableLiveData

import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_novel.dao.ChapterInfoEntity
import com.example.sadas.a_novel.entity.BookContentEntity
import com.example.sadas.api.RetrofitClient
import com.example.sadas.ext.getStringCompat
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.AdButtonReportData
import com.example.sadas.utils.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus

open class BaseNovelViewModel : NovelDaoViewModel() {

    //region 参数
    var isJumpProgress = false

    var progress: Int = 0
    var playTime: Long = 0

    /**
     * 是否在书架中
     */
    val isInBookshelf = MutableLiveData(false)

    var novelNameCn: String = ""
    var novelId = ""


    /**
     * Read by addNovelHistory, so it must name the chapter being read when progress is reported.
     */
    var curChapId: String = ""
    var curChapNameCn: String = ""
    var curChapIsCharge: Boolean = false
    var albumNameCn: String = ""
    val selectedData = MutableLiveData<BookContentEntity>()

    val chapterList = mutableListOf<ChapterInfoEntity>()
    var openVipStartChapterId: String = ""
    val albumId = MutableLiveData<String>()
    //end region

    //region 网络请求
    /**
     * 收藏--取消收藏
     */
    fun deleteBookShelf(ids: String, deleteListener: () -> Unit) {
        launch({
            pageLoadingShow.value = true
            RetrofitClient.API_SERVICE.deleteBookShelf(ids).apiData()
            // Runs only after apiData returns without throwing, and before the loading flag is
            // cleared; if the second block runs instead, the listener is skipped.
            deleteListener()
            pageLoadingShow.value = false
        }, {
            pageLoadingShow.value = false
        })
    }

    /**
     * 收藏--取消收藏  单条
     */
    fun deleteBookShelfSingle(novelId: String, deleteListener: () -> Unit) {
        launch({
            pageLoadingShow.value = true
            RetrofitClient.API_SERVICE.deleteBookShelfSingle(novelId).apiData()
            deleteListener()
            // Unlike deleteBookShelf, this variant also notifies shelf observers.
            LiveEventBus.get("novel_shelf_refresh", Boolean::class.javaObjectType).post(true)
            pageLoadingShow.value = false
        }, {
            pageLoadingShow.value = false
        })
    }

    /**
     * 收藏--加入收藏
     */
    fun addBookShelf() {
        // Raised before launch rather than inside it, so the indicator shows before the coroutine
        // starts.
        pageLoadingShow.value = true
        launch({
            RetrofitClient.API_SERVICE.addBookShelf(
                buildJsonRequestBody(
                    mapOf(
                        "novelId" to novelId
                    )
                )
            ).apiData()
            // Set only after the server call succeeds; a failure leaves it unchanged.
            isInBookshelf.value = true
            ToastUtils.showToast(
                SadaActivityManager.topActivity,
                SadaActivityManager.topActivity.getStringCompat(R.string.add_book_shelf_success_text)
            )
            LiveEventBus.get("novel_shelf_refresh", Boolean::class.javaObjectType).post(true)
            pageLoadingShow.value = false
        }, {
            pageLoadingShow.value = false
        }
        )
    }

    /**
     * 上报阅读进度
     */
    fun addNovelHistory(playInt: Int) {
        launch({
            // Only a work block is passed here, so this call never touches pageLoadingShow.
            RetrofitClient.API_SERVICE.addNovelHistory(novelId, curChapId, playInt).apiData()
        })
    }

    /**
     * 上报小说统计
     */
    fun addToStatistic(novelSubSetId: String = "") {
        launch({
            RetrofitClient.API_SERVICE.addToStatistic(novelId, novelSubSetId).apiData()
        })

    }

    /**
     * 上报广告点击事件
     */
    fun reportAdv(buttonType: String,curChapPosition: Int) {
        // Sent directly through ReportDataHelper rather than launch; the position goes out as a
        // string and the content type is fixed to "book".
        ReportDataHelper.reportEvent(
            "eventAdButton",
            AdButtonReportData("book", novelNameCn, curChapNameCn, curChapPosition.toString(), buttonType)
        )
    }
    //end region
}
