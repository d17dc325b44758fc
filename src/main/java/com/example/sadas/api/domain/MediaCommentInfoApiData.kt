package com.example.sadas.api.domain

/**
 * 视频/回放接口返回的评论的原始的 [data] 值的表示
 */
data class MediaCommentInfoApiData(
    val avatar: String?,
    val content: String?,
    val createTime: String?,
    val nickName: String?,
    val ipAddr: String?,
    val replyIpAddr: String?,
    val replyTime: String?,
    val replyContent:String?
)
