/*
 * Nullable tag record from the server: id, names and cover.
 */
package com.example.sadas.api.domain

data class MediaTypeInfoApiData(
    val id: String?,
    val tagName: String?,
    val tagNameCn: String?,
    val tagCover: String?
)
