// Stand-in for BannerViewPager (com.zhpan.bannerview): a ViewPager2-based banner with looping pages,
// auto play, reveal width, page transformer, a slider indicator and one page-change callback that
// receives real data indexes.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.utils.BannerUtils;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    private final ViewPager2 viewPager;
    private final Indicator indicator;
    private BaseBannerAdapter<T> adapter;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private boolean autoPlay = true;
    private int interval = 3000;
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getListSize() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < adapter.getItemCount() ? next : 0, true);
                postDelayed(this, interval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(10);
        addView(indicator, lp);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageScrolled(real(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrent(real(position));
                if (pageChangeCallback != null) pageChangeCallback.onPageSelected(real(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) stopLoop();
                else if (state == ViewPager2.SCROLL_STATE_IDLE) startLoop();
                if (pageChangeCallback != null) pageChangeCallback.onPageScrollStateChanged(state);
            }
        });
    }

    public BaseBannerAdapter<? extends T> getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BaseBannerAdapter<? extends T> adapter) {
        this.adapter = (BaseBannerAdapter<T>) adapter;
    }

    /** Shows list with the adapter set before. */
    public void create(List<? extends T> list) {
        if (adapter == null) throw new IllegalStateException("You must set adapter for BannerViewPager");
        adapter.setData(list);
        viewPager.setAdapter(adapter);
        showFirstPage();
    }

    public void refreshData(List<? extends T> list) {
        if (adapter == null) return;
        adapter.setData(list);
        showFirstPage();
    }

    public List<T> getData() {
        return adapter == null ? null : adapter.getData();
    }

    public int getCurrentItem() {
        return real(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // The index is handed to ViewPager2 as a raw position, so in a looping banner the pager
        // leaves the middle of its large range. The library instead converts the data index to a
        // position near the current page.
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pageChangeCallback = callback;
        return this;
    }

    public BannerViewPager<T> setPageTransformer(ViewPager2.PageTransformer transformer) {
        viewPager.setPageTransformer(transformer);
        return this;
    }

    /** Lets the neighbouring pages show by width px on each side. */
    public BannerViewPager<T> setRevealWidth(int width) {
        View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            child.setPadding(width, 0, width, 0);
            ((RecyclerView) child).setClipToPadding(false);
        }
        viewPager.setOffscreenPageLimit(1);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        indicator.normalWidth = normalWidth;
        indicator.checkedWidth = checkedWidth;
        indicator.requestLayout();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int gap) {
        indicator.gap = gap;
        indicator.requestLayout();
        return this;
    }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        // This stub drops the flag when no adapter is set yet. The library keeps it in its options
        // and applies it when the banner is created.
        if (adapter != null) adapter.setCanLoop(canLoop);
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) stopLoop();
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public void startLoop() {
        stopLoop();
        if (autoPlay && adapter != null && adapter.getListSize() > 1 && isAttachedToWindow()) {
            postDelayed(autoPlayTask, interval);
        }
    }

    public void stopLoop() {
        removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private void showFirstPage() {
        int size = adapter.getListSize();
        int start = adapter.isLooping() ? BaseBannerAdapter.MAX_VALUE / 2 - (BaseBannerAdapter.MAX_VALUE / 2) % size : 0;
        viewPager.setCurrentItem(start, false);
        indicator.setPageSize(size);
        indicator.setCurrent(0);
        startLoop();
    }

    private int real(int position) {
        return adapter == null ? position : BannerUtils.getRealPosition(position, adapter.getListSize());
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Round-ended sliders: the current one checkedWidth wide, the others normalWidth. */
    private final class Indicator extends View {
        int normalWidth = dp(8);
        int checkedWidth = dp(8);
        int gap = dp(4);
        private int pageSize;
        private int current;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        Indicator(Context context) {
            super(context);
        }

        void setPageSize(int size) {
            pageSize = size;
            setVisibility(size > 1 ? VISIBLE : GONE);
            requestLayout();
        }

        void setCurrent(int index) {
            current = index;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = pageSize <= 0 ? 0 : checkedWidth + (pageSize - 1) * (normalWidth + gap);
            setMeasuredDimension(width, Math.max(normalWidth / 2, 1));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float x = 0;
            float h = getHeight();
            for (int i = 0; i < pageSize; i++) {
                float w = i == current ? checkedWidth : normalWidth;
                // This stub fixes the colours: opaque white for the current slider and
                // half-transparent white for the others. The library lets them be set with
                // setIndicatorSliderColor.
                paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
                rect.set(x, 0, x + w, h);
                canvas.drawRoundRect(rect, h / 2, h / 2, paint);
                x += w + gap;
            }
        }
    }
}
