/*
 * Decides whether a novel's chapter list can come from the local Room database or must be fetched
 * again from the API. The public method compares stored rows and their timestamp with the caller's
 * chapter count and update time. On a mismatch, the private method builds a fresh list, stores it
 * and passes it on. Either way the callback receives a list whose first entry is the novel-details
 * row.
 */
package com.example.sadas.a_novel.viewmodel

import com.example.sadas.a_novel.apidata.ChapterInfoApiData
import com.example.sadas.a_novel.dao.ChapterInfoEntity
import com.example.sadas.a_novel.entity.NovelDetailEntity
import com.example.sadas.a_novel.entity.NovelDetailsEntity
import com.example.sadas.api.PagingApiData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.AdBaseViewModel
import com.example.sadas.room.SadaDatabase
import com.example.sadas.store.isLogin
import com.example.sadas.store.reportId
import com.example.sadas.store.userId
import com.example.sadas.utils.LogHelper

open class NovelDaoViewModel : AdBaseViewModel() {
    /**
     * Invokes the callback with cached rows only when they are complete and current. Otherwise it
     * defers to insertChapters.
     */
    suspend fun insertOrUpdateChapters(
        novelSubSetSum: Int,
        entity: NovelDetailEntity,
        novelId: String,
        lastUpdated: Long,
        invoke: (list: List<ChapterInfoEntity>) -> Unit
    ) {
        // Guests are keyed by reportId, so their rows stay apart from a logged-in user's rows.
        val userId = if (isLogin()) userId else reportId
        // 获取数据库中小说的章节列表
        val existingChapters: List<ChapterInfoEntity> =
            SadaDatabase.getInstance().chapterDao().getChaptersByUserIdAndNovelId(userId, novelId)
                ?: listOf()
        // With no stored timestamp this falls back to 30, which fails the equality check below
        // unless lastUpdated is also 30.
        val existingBookLastUpdated: Long =
            SadaDatabase.getInstance().chapterDao().getLastUpdated(userId, novelId) ?: 30
        LogHelper.e("novelSubSetSum : $novelSubSetSum")
        LogHelper.e("existingBookLastUpdated : $existingBookLastUpdated")
        LogHelper.e("lastUpdated : $lastUpdated")
        LogHelper.e("existingChapters.size : ${existingChapters.size}")
        // The +1 accounts for the details row stored beside the chapters, so 20 chapters means 21
        // rows.
        if (existingChapters.isNotEmpty() && existingChapters.size == novelSubSetSum + 1 && existingBookLastUpdated == lastUpdated) {
            LogHelper.e("本地存在记录--且更新时间相同----")
            invoke.invoke(existingChapters)
            // This second query only feeds the log line below.
            var list : List<ChapterInfoEntity>? =
                SadaDatabase.getInstance().chapterDao().getChaptersByUserIdAndNovelId(userId, novelId)
            LogHelper.e("本地的列表记录------数据库中的列表长度${list?.size ?: 0}")
        } else {
            LogHelper.e("不存在记录 或者 更新时间不匹配，更新章节数据------")
            insertChapters(entity, novelId, userId, lastUpdated, invoke)
        }
    }

    /**
     * Makes one chapterList request with 1 as the third argument. Only the records from that
     * response are stored.
     */
    private suspend fun insertChapters(
        entity: NovelDetailEntity,
        novelId: String,
        userId: String,
        lastUpdated: Long,
        invoke: (list: List<ChapterInfoEntity>) -> Unit
    ) {
        val result = RetrofitClient.API_SERVICE.chapterList(novelId, userId, 1)
        val data = result.apiData<PagingApiData<ChapterInfoApiData>>()
        // The details row goes first, with novelSubSetId "0", and the chapters follow.
        val chapterList = mutableListOf<ChapterInfoEntity>()
        //往章节列表中添加小说详情记录所需数据
        chapterList.add(
            ChapterInfoEntity(
                userId,
                novelId,
                "0",
                novelDetails = NovelDetailsEntity(entity.cover,entity.novelName,entity.tagNames,entity.description),
                lastUpdated = lastUpdated,
                isNovelDetailsRecord = true
            )
        )
        // When records is null, only the details row is saved and returned.
        data.records?.forEach { bean ->
            chapterList.add(
                ChapterInfoEntity(
                    userId = userId,
                    novelId = novelId,
                    novelSubSetId = bean.novelSubSetId ?: "",
                    isBuy = bean.isBuy() ?: false,
                    isFree = bean.isFree() ?: false,
                    novelSubsetName = (bean.novelSubsetName ?: ""),
                    novelSubsetNameCn = (bean.novelSubsetNameCn ?: ""),
                    playCount = bean.playCount ?: "",
                    sortNum = (bean.sortNum?.minus(1) ?: 0) + 1,
                    unlockChapter = bean.isFree() ?: true && !(bean.isBuy() ?: true),
                    false,
                    lastUpdated = lastUpdated
                )
            )
        }
        // The list is saved before the callback runs, so the callback gets exactly the rows just
        // written.
        SadaDatabase.getInstance().chapterDao().insertChapters(chapterList)
        invoke.invoke(chapterList)
    }
}
