/*
 * The pages of one chapter as posted on "read_novel_data_paging"; data runs from the chapter's
 * last page to its first, the order of the reader's pager.
 */
package com.example.sadas.a_novel.entity

data class NovelPagingInfo(val index: Int, val data: List<NovelContentPage>)
