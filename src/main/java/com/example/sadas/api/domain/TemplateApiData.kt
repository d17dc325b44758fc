/*
 * Server template with id, names and its media and video lists.
 */
package com.example.sadas.api.domain

data class TemplateApiData(
    val id: String?,
    val templateName: String?,
    val templateNameCn: String?,
    val dataList: List<MediaInfoApiData>?,
    val videoDataList: List<VideoMediaInfoApiData>?
)
