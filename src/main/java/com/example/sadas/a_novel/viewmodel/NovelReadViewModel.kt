/*
 * Drives the novel reading screen: it loads a novel's details and chapter list, picks the chapter
 * to open, and fetches chapter text, publishing each page as a BookContentEntity through
 * selectedData. initData runs first: it fills chapterList, which the chapter lookup depends on,
 * then hands off either to getNovelTextById or to enterDetails. Two loading signals are kept
 * apart: loadContentStatus covers the first load of the screen, while pageLoadingShow covers later
 * chapter changes.
 */
package com.example.sadas.a_novel.viewmodel

import com.example.sadas.SadaActivityManager
import com.example.sadas.a_novel.apidata.NovelDetailApiData
import com.example.sadas.a_novel.apidata.NovelTextByIdApiData
import com.example.sadas.a_novel.entity.BookContentEntity
import com.example.sadas.a_novel.entity.NovelDetailsEntity
import com.example.sadas.a_ttadv.request.loadNativeAd
import com.example.sadas.api.RetrofitClient
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.store.userId
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.mapper
import com.jeremyliao.liveeventbus.LiveEventBus

class NovelReadViewModel : BaseNovelViewModel() {

    /**
     * isAdvRefresh skips the visit statistic, so a reload triggered by an ad does not count as a
     * new view; isRefreshBookShelf tells the shelf screen to reload.
     */
    fun initData(isAdvRefresh: Boolean = false, isRefreshBookShelf: Boolean = false) {
        launch({
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
            //获取当前的userId
            val novelId = novelId
            val userId = userId
            // The detail request is tied to the current user, and its mapped result carries that
            // user's bookshelf state and reading position.
            val response = RetrofitClient.API_SERVICE.novelDetail(novelId, userId)
            val novelDetail = (response.apiData() as NovelDetailApiData).mapper()
            if (!isAdvRefresh) {
                addToStatistic()
            }
            if (isRefreshBookShelf) {
                LiveEventBus.get("novel_shelf_refresh", Boolean::class.javaObjectType).post(true)
            }
            isInBookshelf.value = novelDetail.isInBookshelf
            albumId.value = novelDetail.albumId

            progress = novelDetail.playInt
            novelNameCn = novelDetail.novelNameCn
            albumNameCn = novelDetail.albumNameCn
            val lastUpdateTimeStamp = novelDetail.lastUpdateTimeStamp
            val novelSubSetSum = novelDetail.novelSubSetSum
            // Chapters are appended to chapterList through the addAll reference; the later lookup
            // and the chapterList[0] fallback both rely on this list.
            chapterList.clear()
            insertOrUpdateChapters(
                novelSubSetSum,
                novelDetail,
                novelId,
                lastUpdateTimeStamp,
                chapterList::addAll
            )
            // With no chapters there is nothing to open, so neither the details page nor a chapter
            // is published.
            if (chapterList.isEmpty()) return@launch
            val vipStartChapterId = openVipStartChapterId
            // A pending VIP start chapter takes priority over the server's suggested chapter; for
            // example, if openVipStartChapterId is empty and shouldNovelSubset is "12", chapter
            // "12" is looked up.
            val subsetId = vipStartChapterId.ifEmpty { novelDetail.shouldNovelSubset }
            // "0" is the subset id that enterDetails itself uses for the details page, so it means
            // opening the details page rather than a chapter.
            if (subsetId != "0") {
                val chapterInfoEntity = chapterList.firstOrNull { it.novelSubSetId == subsetId }
                if (chapterInfoEntity != null) {
                    getNovelTextById(chapterInfoEntity.index, chapterInfoEntity.novelSubSetId, true)
                } else {
                    // If the wanted chapter is missing from the list, the reader falls back to the
                    // details page carried by the first chapter entry.
                    enterDetails(chapterList[0].detailsData, true)
                }
            } else {
                enterDetails(chapterList[0].detailsData, true)
            }
        }, {
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }


    /**
     * 进入详情页
     */
    fun enterDetails(detailsData: NovelDetailsEntity, isFirstLoad: Boolean = false) {
        if (isFirstLoad) loadContentStatus.value = LoadContentStatus.SUCCESS
        // The details page is a synthetic page with index 0 and isDetails set, and it has no text
        // or ad.
        selectedData.value = BookContentEntity(
            isBuy = false,
            novelSubSetId = "0",
            novelSubsetNameCn = "详情页",
            title = "",
            content = "",
            index = 0,
            ttFeedAdView = null,
            isDetails = true,
            detailsData = detailsData,
            viewMode = 0,
        )
    }


    /**
     * 获取内容
     */
    fun getNovelTextById(index: Int, novelSubSetId: String, isFirstLoad: Boolean = false) {
        launch({
            // A first load is already covered by the full-screen loading state, so the page
            // spinner is shown only when switching chapters.
            if (!isFirstLoad) pageLoadingShow.value = true
            val albumId = novelId
            val response = RetrofitClient.API_SERVICE.getNovelTextById(albumId, novelSubSetId)
            val chapterText = (response.apiData() as NovelTextByIdApiData).mapper()
            addToStatistic(novelSubSetId)
            // A native ad is requested only when the ad switch is open and the chapter is bought
            // or uses viewMode 0; otherwise the page is published straight away without an ad.
            adSwitch(1, 3, callBack = { isOpen ->
                if (isOpen && (chapterText.isBuy || chapterText.viewMode == 0) && SadaActivityManager.topActivity != null) {
                    SadaActivityManager.topActivity?.let { context ->
                        loadNativeAd(
                            context,
                            onFinish = { view ->
                                selectedData.value = BookContentEntity(
                                    isBuy = chapterText.isBuy,
                                    novelSubSetId = novelSubSetId,
                                    novelSubsetNameCn = chapterText.novelSubsetNameCn,
                                    title = chapterText.novelSubsetName,
                                    content = chapterText.novelText,
                                    index = index,
                                    ttFeedAdView = view,
                                    viewMode = chapterText.viewMode,
                                )
                                if (isFirstLoad) {
                                    this@NovelReadViewModel.loadContentStatus.value =
                                        LoadContentStatus.SUCCESS
                                } else {
                                    pageLoadingShow.value = false
                                }
                            },
                            poseId = {
                                addAdInfo(
                                    levelId = 1,
                                    scene = 3
                                )
                            },
                            dpToPx(300f).toInt(),
                        )
                    }

                } else {
                    selectedData.value = BookContentEntity(
                        isBuy = chapterText.isBuy,
                        novelSubSetId = novelSubSetId,
                        novelSubsetNameCn = chapterText.novelSubsetNameCn,
                        title = chapterText.novelSubsetName,
                        content = chapterText.novelText,
                        index = index,
                        ttFeedAdView = null,
                        viewMode = chapterText.viewMode,
                    )
                    if (isFirstLoad) {
                        this@NovelReadViewModel.loadContentStatus.value = LoadContentStatus.SUCCESS
                    } else {
                        pageLoadingShow.value = false
                    }
                }
            })
        }, {
            // Failures are reported on the same channel that was signalling loading: the screen
            // status on first load, the page spinner otherwise.
            if (isFirstLoad) {
                loadContentStatus.value = LoadContentStatus.ERROR
            } else {
                pageLoadingShow.value = false
            }
        })
    }

}
