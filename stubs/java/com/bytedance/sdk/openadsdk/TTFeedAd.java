// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk): a feed ad; render() makes the placeholder
// view, onAdShow comes when it is first on screen, its corner "×" answers the dislike callback.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

/**
 * Draws a local placeholder box where the Pangle SDK renders a fetched creative, and onRenderFail
 * is never called. The Activity given to setDislikeCallback is unused, and the corner "×" calls
 * onShow and then onSelected(0, …, false) at once, with no list of reasons to choose from. With no
 * accepted width it reports 300dp, and with no height it uses width×9/16, so 300 gives 168.75dp.
 */
public class TTFeedAd {
    private final Context context;
    private final AdSlot slot;
    private MediationExpressRenderListener renderListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private FrameLayout view;
    private boolean shown;
    private boolean destroyed;

    TTFeedAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public MediationNativeManager getMediationManager() {
        return new MediationNativeManager(slot.getCodeId());
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        renderListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public View getAdView() {
        return view;
    }

    public void render() {
        AdViews.MAIN.post(() -> {
            if (destroyed) return;
            float widthDp = slot.getExpressViewAcceptedWidth() > 0 ? slot.getExpressViewAcceptedWidth() : 300;
            float heightDp = slot.getExpressViewAcceptedHeight() > 0 ? slot.getExpressViewAcceptedHeight() : widthDp * 9 / 16;
            view = AdViews.box(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdViews.dp(context, heightDp)));
            view.setOnClickListener(v -> {
                if (renderListener != null) renderListener.onAdClick();
            });
            if (dislikeCallback != null) {
                AdViews.corner(view, "×").setOnClickListener(v -> {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "不感兴趣", false);
                });
            }
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shown || destroyed) return;
                    shown = true;
                    if (renderListener != null) renderListener.onAdShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            if (renderListener != null) renderListener.onRenderSuccess(view, widthDp, heightDp, true);
        });
    }

    /** Releases the ad; its view leaves the screen. */
    public void destroy() {
        destroyed = true;
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
