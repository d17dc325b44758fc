/*
 * Pairs a template's fields with its nested SadaAppPageNovelVosApiData list, and every field is
 * nullable.
 */
package com.example.sadas.a_novel.apidata

data class BookStoreApiData(
    val id: String?,
    val templateName: String?,
    val templateNameCn: String?,
    val type: String?,
    val sadaAppPageNovelVos: List<SadaAppPageNovelVosApiData>?
)
