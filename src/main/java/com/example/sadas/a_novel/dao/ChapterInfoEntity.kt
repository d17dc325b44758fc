/*
 * Room row for one cached chapter of a user's novel, keyed by user, novel and sub-set id, so
 * inserting the same triple replaces the row. The novelDetails object is stored as one JSON text
 * column through NovelDetailsConverter. isLock, detailsData and index only read other fields.
 */
package com.example.sadas.a_novel.dao

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.example.sadas.a_novel.entity.NovelDetailsEntity
import com.google.gson.Gson

/**
 * 小说章节缓存, 每本小说第一条(novelSubSetId 为 "0")为小说详情记录
 */
@Entity(tableName = "chapter_info", primaryKeys = ["userId", "novelId", "novelSubSetId"])
@TypeConverters(ChapterInfoEntity.NovelDetailsConverter::class)
data class ChapterInfoEntity(
    var userId: String = "",
    var novelId: String = "",
    var novelSubSetId: String = "",
    var isBuy: Boolean = false,
    var isFree: Boolean = false,
    var novelSubsetName: String = "",
    var novelSubsetNameCn: String = "",
    var playCount: String = "",
    var sortNum: Int = 0,
    var unlockChapter: Boolean = false,
    var selected: Boolean = false,
    var isNovelDetailsRecord: Boolean = false,
    var lastUpdated: Long = 0,
    var novelDetails: NovelDetailsEntity = NovelDetailsEntity()
) {
    /**
     * 需要解锁(收费且未购买)的章节
     */
    val isLock: Boolean get() = unlockChapter

    val detailsData: NovelDetailsEntity get() = novelDetails

    /** 在章节列表中的位置(详情页为0) */
    val index: Int get() = sortNum

    /**
     * Each conversion builds a new Gson instance. toNovelDetails expects JSON in the form that
     * fromNovelDetails writes.
     */
    class NovelDetailsConverter {
        @TypeConverter
        fun fromNovelDetails(value: NovelDetailsEntity): String = Gson().toJson(value)

        @TypeConverter
        fun toNovelDetails(value: String): NovelDetailsEntity = Gson().fromJson(value, NovelDetailsEntity::class.java)
    }
}
