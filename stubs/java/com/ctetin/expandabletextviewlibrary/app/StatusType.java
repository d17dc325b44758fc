// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary): expanded or contracted.
package com.ctetin.expandabletextviewlibrary.app;

public enum StatusType {
    STATUS_EXPAND, STATUS_CONTRACT
}
