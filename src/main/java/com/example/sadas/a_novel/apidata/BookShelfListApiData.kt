/*
 * Holds one bookshelf entry, and every field is nullable, so callers must handle null.
 */
package com.example.sadas.a_novel.apidata

data class BookShelfListApiData(
    val id: String?,
    val novelId: String?,
    val novelName: String?,
    val novelNameCn: String?,
    val posterUrl: String?,
    val sadaUserId: String?,
    val isUpdate: Boolean?
)
