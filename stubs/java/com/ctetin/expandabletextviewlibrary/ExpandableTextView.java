// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary): a TextView that shows its
// content cut to a few lines with a tappable "展开" and, expanded, the whole content with "收起";
// a bound ExpandableStatusFix keeps the state across list rebinds.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.ctetin.expandabletextviewlibrary.app.StatusType;
import com.ctetin.expandabletextviewlibrary.model.ExpandableStatusFix;

/**
 * Lays mContent out with a StaticLayout at the view's inner width. At mLimitLines lines or fewer
 * (default 4) the text is set as is; past that, the state picks the form. When contracted, the
 * last kept line loses one char at a time until it fits beside "... " plus the expand label, then
 * trailing newlines are dropped. Tapping a toggle sets the state, writes it to the bound model and
 * renders again. setLimitLines and setNeedContract don't re-render, so they must come before
 * setContent. The library's own XML attributes are not read; settings come only from setters.
 */
public class ExpandableTextView extends AppCompatTextView {
    protected String mContent = "";
    protected int mLimitLines = 4;
    protected String mExpandString = "展开";
    protected String mContractString = "收起";
    protected int mExpandTextColor = Color.parseColor("#999999");
    protected boolean mNeedContract = true;
    private ExpandableStatusFix mModel;
    private StatusType mStatus = StatusType.STATUS_CONTRACT;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    /** Takes the expand state from model (contracted when it has none) and writes changes back to it. */
    public void bind(ExpandableStatusFix model) {
        mModel = model;
        mStatus = model != null && model.getStatus() != null ? model.getStatus() : StatusType.STATUS_CONTRACT;
    }

    public void setContent(String content) {
        mContent = content == null ? "" : content;
        if (getWidth() > 0) render(); else post(this::render);
    }

    public void setLimitLines(int limitLines) {
        mLimitLines = limitLines;
    }

    public void setNeedContract(boolean needContract) {
        mNeedContract = needContract;
    }

    public StatusType getStatus() {
        return mStatus;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !mContent.isEmpty()) post(this::render);
    }

    private void render() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            setText(mContent);
            return;
        }
        TextPaint paint = getPaint();
        StaticLayout layout = StaticLayout.Builder.obtain(mContent, 0, mContent.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .build();
        if (layout.getLineCount() <= mLimitLines) {
            setText(mContent);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (mStatus == StatusType.STATUS_EXPAND) {
            text.append(mContent);
            if (!mNeedContract) {
                setText(text);
                return;
            }
            text.append(" ");
            appendToggle(text, mContractString, StatusType.STATUS_CONTRACT);
        } else {
            String tail = "... " + mExpandString;
            int end = layout.getLineEnd(mLimitLines - 1);
            float room = width - paint.measureText(tail);
            int lineStart = layout.getLineStart(mLimitLines - 1);
            while (end > lineStart && paint.measureText(mContent, lineStart, end) > room) end--;
            while (end > lineStart && mContent.charAt(end - 1) == '\n') end--;
            text.append(mContent, 0, end).append("... ");
            appendToggle(text, mExpandString, StatusType.STATUS_EXPAND);
        }
        setText(text);
    }

    private void appendToggle(SpannableStringBuilder text, String label, StatusType target) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                mStatus = target;
                if (mModel != null) mModel.setStatus(target);
                render();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(mExpandTextColor);
                ds.setUnderlineText(false);
            }
        }, start, text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
