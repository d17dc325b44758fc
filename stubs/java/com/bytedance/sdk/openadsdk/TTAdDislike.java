// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk): the "not interested" answer of a feed ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
