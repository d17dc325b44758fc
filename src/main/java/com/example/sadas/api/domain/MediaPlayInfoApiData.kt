/*
 * Pairs a current album subset, play time and page with a subset id list; all nullable.
 */
package com.example.sadas.api.domain

data class MediaPlayInfoApiData(
    val albumSubsetId: String?,
    val playTime: Long?,
    val pageNo: Int?,
    val albumSubsetIds :List<String>?
)
