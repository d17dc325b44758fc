/*
 * Nullable message record from the server with title, content and time.
 */
package com.example.sadas.api.domain

data class MessageApiData(
    val id: String?,
    val createTime: String?,
    val messageTitle: String?,
    val messageContent: String?
)
