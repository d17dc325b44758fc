/*
 * Carries one user comment and its reply, plus the expand or collapse state that the expandable
 * text view reads and writes through ExpandableStatusFix.
 */
package com.example.sadas.entity

import com.ctetin.expandabletextviewlibrary.app.StatusType
import com.ctetin.expandabletextviewlibrary.model.ExpandableStatusFix

class MediaCommentInfo(
    val userHeadPicUrl: String,
    val userNickname: String,
    val time: String,
    val content: String,
    val ipAddress: String,
    val replyIpAddr: String,
    val replyTime: String,
    val replyContent: String
) : ExpandableStatusFix {

    // Expand/collapse state kept for the expandable text view
    private var expandStatus: StatusType? = null

    override fun setStatus(status: StatusType?) {
        // A null status is stored as STATUS_CONTRACT, so once set the state is never null.
        expandStatus = status ?: StatusType.STATUS_CONTRACT
    }

    /**
     * Returns null until setStatus has been called at least once.
     */
    override fun getStatus(): StatusType? {
        return expandStatus
    }
}
