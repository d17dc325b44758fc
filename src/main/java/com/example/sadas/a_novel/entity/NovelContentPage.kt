/*
 * One screen page of the reader: a slice [startPos, endPos) of a chapter's text (or the details
 * page), with the chapter's ids, lock state and, on a chapter's last page, the feed ad view.
 */
package com.example.sadas.a_novel.entity

import android.view.View

data class NovelContentPage(
    val title: String?,
    val content: String?,
    val startPos: Int,
    val endPos: Int,
    val curChapPosition: Int,
    val novelProgress: Int,
    val chapterIndex: Int,
    val chapterNovelID: String,
    val bookId: String?,
    val isBuy: Boolean,
    val isFirstPage: Boolean,
    val isEnd: Boolean,
    val ttFeedAdView: View?,
    val isDetails: Boolean = false,
    val viewMode: Int,
    val detailsData: NovelDetailsEntity? = null,
    val curChapNameCn: String = "",
) {
    val pageContent: String get() = content.orEmpty()
    val viewModel: Int get() = viewMode
    val index: Int get() = chapterIndex
    val progress: Int get() = novelProgress
    val chapterId: String get() = chapterNovelID
}
