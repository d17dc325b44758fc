package com.example.sadas.burial_point

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 上报失败待重发的埋点数据
 */
@Entity(tableName = "burial_point_task")
data class BurialPointTask(
    val data: String,
    val time: Long,
    @PrimaryKey(autoGenerate = true) val id: Long = 0
)
