/*
 * Room access to playback records keyed by album, sub-episode and user id. Reads fetch one record,
 * a batch of episodes, or the latest album or episode by updateTime; both inserts replace the
 * whole row on a key clash.
 */
package com.example.sadas.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.sadas.room.table.MediaPlayRecordEntity

@Dao
interface MediaPlayRecordDao {

    /**
     * All three key columns are matched, so at most one row exists; null when this user has no
     * record for the episode.
     */
    @Query("SELECT * FROM media_play_record WHERE mediaAlbumId = :mediaId AND subEpisodeId = :subEpisodeId AND userId = :userId LIMIT 1")
    fun getMediaPlayRecord(mediaId: String, subEpisodeId: String, userId: String): MediaPlayRecordEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMediaPlayRecord(entity: MediaPlayRecordEntity)

    /**
     * 记录的 userId 可能已由未登录改为当前用户, 按主键整行写入
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateMediaPlayRecord(entity: MediaPlayRecordEntity)

    /**
     * 登录后把未登录时("-1")的播放记录归到该用户
     */
    @Query("UPDATE OR REPLACE media_play_record SET userId = :newUserId WHERE userId = '-1'")
    fun updateRecordBelong(newUserId: String)

    /**
     * Latest album across all of the user's records, or null when there are none.
     */
    @Query("SELECT mediaAlbumId FROM media_play_record WHERE userId = :userId ORDER BY updateTime DESC LIMIT 1")
    fun getRecentPlayMediaId(userId: String): String?

    /**
     * 该专辑最近一次播放的子集 id
     */
    @Query("SELECT subEpisodeId FROM media_play_record WHERE mediaAlbumId = :mediaId AND userId = :userId ORDER BY updateTime DESC LIMIT 1")
    fun getRecentMediaPlayRecord(mediaId: String, userId: String): String?

    @Query("SELECT * FROM media_play_record WHERE mediaAlbumId = :mediaId AND subEpisodeId IN (:subEpisodeIds) AND userId = :userId")
    fun getMediaPlayRecordList(mediaId: String, subEpisodeIds: List<String>, userId: String): List<MediaPlayRecordEntity>?
}
