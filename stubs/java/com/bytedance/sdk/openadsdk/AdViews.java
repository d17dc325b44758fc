// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk): the plain placeholder every ad shows, a grey
// box with the word "AD" and a small corner label (countdown, skip or close).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class AdViews {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdViews() {
    }

    static FrameLayout box(Context context) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(Color.parseColor("#BDBDBD"));
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.parseColor("#424242"));
        label.setTextSize(28);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return box;
    }

    static TextView corner(FrameLayout box, String text) {
        Context context = box.getContext();
        TextView corner = new TextView(context);
        corner.setText(text);
        corner.setTextColor(Color.WHITE);
        corner.setTextSize(14);
        corner.setBackgroundColor(Color.parseColor("#99000000"));
        int pad = dp(context, 6);
        corner.setPadding(pad * 2, pad, pad * 2, pad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(pad, pad * 4, pad, pad);
        box.addView(corner, lp);
        return corner;
    }

    static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
