// Stand-in for ShadowLayout (com.lihang): a FrameLayout drawn as a rounded box of the layout background
// colour with a soft shadow; reads hl_cornerRadius, hl_shadowLimit, hl_layoutBackground and
// hl_shadowColor from XML where the app declares those attrs.
package com.lihang;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    private float shadowLimit;
    private int layoutBackground = Color.WHITE;
    private int shadowColor = Color.parseColor("#2a000000");

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (attrs != null) {
            TypedArray a = attr(context, attrs, "hl_cornerRadius");
            if (a != null) { cornerRadius = a.getDimension(0, 0); a.recycle(); }
            a = attr(context, attrs, "hl_shadowLimit");
            if (a != null) { shadowLimit = a.getDimension(0, 0); a.recycle(); }
            a = attr(context, attrs, "hl_layoutBackground");
            if (a != null) { layoutBackground = a.getColor(0, layoutBackground); a.recycle(); }
            a = attr(context, attrs, "hl_shadowColor");
            if (a != null) { shadowColor = a.getColor(0, shadowColor); a.recycle(); }
        }
        int pad = (int) shadowLimit;
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
    }

    public void setLayoutBackground(int color) {
        layoutBackground = color;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(layoutBackground);
        // One blur radius with no offset, so the shadow spreads evenly on all sides and all four
        // corners share one radius; this stub reads none of ShadowLayout's offset or per-corner
        // attributes.
        if (shadowLimit > 0) paint.setShadowLayer(shadowLimit, 0, 0, shadowColor); else paint.clearShadowLayer();
        rect.set(shadowLimit, shadowLimit, getWidth() - shadowLimit, getHeight() - shadowLimit);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        super.onDraw(canvas);
    }

    private static TypedArray attr(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return id == 0 ? null : context.obtainStyledAttributes(attrs, new int[]{id});
    }
}
