// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk): a splash ad; its placeholder view reports
// onSplashAdShow when on screen and onSplashAdClose after a 5 s countdown (type 2) or a tap on
// "跳过" (type 1).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    static final int SECONDS = 5;
    private final Context context;
    private final AdSlot slot;
    private SplashAdListener listener;
    private FrameLayout view;
    private TextView skip;
    private int left = SECONDS;
    private boolean shown;
    private boolean closed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (closed) return;
            if (--left > 0) {
                skip.setText("跳过 " + left);
                AdViews.MAIN.postDelayed(this, 1000);
            } else {
                close(2);
            }
        }
    };

    CSJSplashAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public MediationSplashManager getMediationManager() {
        return () -> {
            closed = true;
            AdViews.MAIN.removeCallbacks(tick);
        };
    }

    public View getSplashView() {
        if (view != null) return view;
        view = AdViews.box(context);
        view.setContentDescription(slot.getCodeId());
        skip = AdViews.corner(view, "跳过 " + left);
        skip.setOnClickListener(v -> close(1));
        view.setOnClickListener(v -> {
            if (listener != null && !closed) listener.onSplashAdClick(this);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown || closed) return;
                shown = true;
                if (listener != null) listener.onSplashAdShow(CSJSplashAd.this);
                AdViews.MAIN.postDelayed(tick, 1000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void showSplashView(ViewGroup container) {
        View splash = getSplashView();
        if (splash.getParent() instanceof ViewGroup) ((ViewGroup) splash.getParent()).removeView(splash);
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void close(int closeType) {
        if (closed) return;
        closed = true;
        AdViews.MAIN.removeCallbacks(tick);
        if (listener != null) listener.onSplashAdClose(this, closeType);
    }
}
