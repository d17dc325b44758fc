// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary): a list item that keeps its own expand state.
package com.ctetin.expandabletextviewlibrary.model;

import com.ctetin.expandabletextviewlibrary.app.StatusType;

public interface ExpandableStatusFix {
    void setStatus(StatusType status);

    StatusType getStatus();
}
