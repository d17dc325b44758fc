/*
 * Holds one user's ranking fields plus a nullable list of UserListenTimeApiData entries.
 */
package com.example.sadas.api.domain

data class TopRankApiData(
    val sadaUserId: Int?,
    val nickName: String?,
    val avatar: String?,
    val playTime: Int?,
    val rankingDate: String?,
    val list: List<UserListenTimeApiData>?
)
