// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk): a reward video; shown once as a full-screen
// placeholder that counts down the "video", then reports video complete and the reward, and shows a
// close "×". Events in order: onAdShow, onVideoComplete, onRewardArrived, onAdClose; closing (back)
// before the end gives onSkippedVideo, onAdClose and no reward. Before onRewardArrived the mediation
// server's reward callback is made: the slot's gromoreExtra is posted to the app's server (addAdInfo).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

/**
 * Replaces the Pangle SDK's video with a full-screen Dialog that counts VIDEO_SECONDS (5)
 * one-second ticks, showing 4, 3, 2 and 1 before the end. The reward is valid when the slot has no
 * gromoreExtra, and otherwise only if the POST answers HTTP 200. Any exception, such as the app's
 * BuildConfig lacking API_BASE_URL, makes it invalid. The POST runs on a new thread, and its
 * result is dropped if the dialog has closed meanwhile. rewardType is always 0, and the Bundle
 * holds only codeId.
 */
public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();

        @Deprecated
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
    }

    static final int VIDEO_SECONDS = 5;
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public MediationRewardManager getMediationManager() {
        return () -> !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown || activity == null || activity.isFinishing()) {
            if (listener != null) listener.onVideoError();
            return;
        }
        shown = true;
        new Playback(activity).start();
    }

    private final class Playback implements Runnable {
        private final Dialog dialog;
        private final TextView corner;
        private int left = VIDEO_SECONDS;
        private boolean rewarded;

        Playback(Activity activity) {
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout box = AdViews.box(activity);
            corner = AdViews.corner(box, String.valueOf(left));
            corner.setOnClickListener(v -> {
                if (rewarded) dialog.dismiss();
            });
            box.setOnClickListener(v -> {
                if (listener != null) listener.onAdVideoBarClick();
            });
            dialog.setContentView(box);
            dialog.setOnDismissListener(d -> {
                AdViews.MAIN.removeCallbacks(this);
                if (listener == null) return;
                if (!rewarded) listener.onSkippedVideo();
                listener.onAdClose();
            });
        }

        void start() {
            dialog.show();
            if (listener != null) listener.onAdShow();
            AdViews.MAIN.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            if (--left > 0) {
                corner.setText(String.valueOf(left));
                AdViews.MAIN.postDelayed(this, 1000);
                return;
            }
            Object body = slot.getMediationAdSlot() == null ? null : slot.getMediationAdSlot().getExtraObject().get("gromoreExtra");
            new Thread(() -> {
                boolean valid = body == null || rewardCallback(dialog.getContext(), body.toString());
                AdViews.MAIN.post(() -> {
                    if (!dialog.isShowing()) return;
                    rewarded = true;
                    corner.setText("×");
                    if (listener == null) return;
                    listener.onVideoComplete();
                    Bundle extra = new Bundle();
                    extra.putString("codeId", slot.getCodeId());
                    listener.onRewardArrived(valid, 0, extra);
                });
            }).start();
        }
    }

    /** the reward callback set up for the app on the mediation server: its server's addAdInfo */
    private static boolean rewardCallback(android.content.Context context, String json) {
        try {
            String base = (String) Class.forName(context.getPackageName() + ".BuildConfig").getField("API_BASE_URL").get(null);
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "sada-app/app/ad/addAdInfo").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
