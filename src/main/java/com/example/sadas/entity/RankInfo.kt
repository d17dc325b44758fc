/*
 * Immutable data class for one ranking entry, with flags marking first and last positions.
 */
package com.example.sadas.entity

data class RankInfo(
    val rank: Int,
    val userId: Int,
    val username: String,
    val totalListenTime: String,
    val userHeadPicUrl: String,
    val first: Boolean,
    val last: Boolean
)
