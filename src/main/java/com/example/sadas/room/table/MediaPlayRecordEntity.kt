package com.example.sadas.room.table

import androidx.room.Entity

/**
 * 有声书单集播放记录, 未登录用户的 userId 为 "-1"
 */
@Entity(tableName = "media_play_record", primaryKeys = ["mediaAlbumId", "subEpisodeId", "userId"])
data class MediaPlayRecordEntity(
    val mediaAlbumId: String,
    val subEpisodeId: String,
    var userId: String,
    var playProgressTime: Long,
    var updateTime: Long,
    var playCompleteOnce: Boolean
)
