package com.example.sadas.entity

/**
 * @Description 消息中心数据
 */
data class MessageInfo(
    val id: String,
    val timeText: String,
    val title: String,
    val content: String
)
