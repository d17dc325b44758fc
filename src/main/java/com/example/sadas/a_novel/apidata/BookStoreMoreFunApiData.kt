/*
 * Wraps a nullable records list, so a null list and an empty one are distinct states.
 */
package com.example.sadas.a_novel.apidata

data class BookStoreMoreFunApiData(
    val records: List<NovelWaterfallApiData>?
)
