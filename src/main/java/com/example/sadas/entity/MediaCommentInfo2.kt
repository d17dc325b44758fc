/*
 * A comment with one reply. Both implement ExpandableStatusFix, so the expandable text view stores
 * each text's expanded or collapsed state on the item itself.
 */
package com.example.sadas.entity

import com.ctetin.expandabletextviewlibrary.app.StatusType
import com.ctetin.expandabletextviewlibrary.model.ExpandableStatusFix

/**
 * 评论及其回复, 两者各自保存展开/收起状态
 */
class MediaCommentInfo2(
    val userHeadPicUrl: String,
    val userNickname: String,
    val time: String,
    val content: String,
    val ipAddress: String,
    val response: ResponseBean
) : ExpandableStatusFix {

    /**
     * Null until first set. setStatus turns a null argument into STATUS_CONTRACT, so once set it
     * stays non-null; the reply keeps its own status the same way.
     */
    private var expandStatus: StatusType? = null

    override fun setStatus(status: StatusType?) {
        expandStatus = status ?: StatusType.STATUS_CONTRACT
    }

    override fun getStatus(): StatusType? = expandStatus

    class ResponseBean(
        val replyContent: String,
        val replyIpAddr: String,
        val replyTime: String
    ) : ExpandableStatusFix {

        private var expandStatus: StatusType? = null

        override fun setStatus(status: StatusType?) {
            expandStatus = status ?: StatusType.STATUS_CONTRACT
        }

        override fun getStatus(): StatusType? = expandStatus
    }
}
