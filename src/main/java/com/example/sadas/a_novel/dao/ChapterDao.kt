/*
 * Room DAO for the chapter_info cache, read per user and novel. insertChapters replaces any row
 * with the same key.
 */
package com.example.sadas.a_novel.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChapterDao {

    /**
     * The details record sorts first, then the chapters by ascending sortNum.
     */
    @Query("SELECT * FROM chapter_info WHERE userId = :userId AND novelId = :novelId ORDER BY isNovelDetailsRecord DESC, sortNum ASC")
    fun getChaptersByUserIdAndNovelId(userId: String, novelId: String): List<ChapterInfoEntity>?

    @Query("SELECT lastUpdated FROM chapter_info WHERE userId = :userId AND novelId = :novelId AND isNovelDetailsRecord = 1 LIMIT 1")
    fun getLastUpdated(userId: String, novelId: String): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChapters(chapters: List<ChapterInfoEntity>)
}
