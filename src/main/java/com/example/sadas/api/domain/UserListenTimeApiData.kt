/*
 * Serves as the element type of TopRankApiData.list, with every field nullable.
 */
package com.example.sadas.api.domain

data class UserListenTimeApiData(
    val sadaUserId: Int?,
    val nickName: String?,
    val avatar: String?,
    val playTime: Int?
)
