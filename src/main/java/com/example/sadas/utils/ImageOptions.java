/*
 * Mutable option bag for image loading: placeholder, error and fallback ints, circle-crop and blur
 * flags, four per-corner float radii and one int radius.
 */
package com.example.sadas.utils;

/**
 * 图片加载参数, 圆角单位为px
 */
public class ImageOptions {
    /**
     * Fields start at Java defaults: 0 for every number and false for both flags.
     */
    private int placeholder;
    private int error;
    private int fallback;
    private boolean circleCrop;
    private boolean blur;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    /**
     * A single int radius kept apart from the four float corners; nothing here links them, so the
     * consumer decides how they combine.
     */
    private int cornersRadius;

    public int getPlaceholder() { return placeholder; }
    public void setPlaceholder(int placeholder) { this.placeholder = placeholder; }
    public int getError() { return error; }
    public void setError(int error) { this.error = error; }
    public int getFallback() { return fallback; }
    public void setFallback(int fallback) { this.fallback = fallback; }
    /**
     * getCircleCrop and isCircleCrop read the same field, giving callers either getter name.
     */
    public boolean getCircleCrop() { return circleCrop; }
    public boolean isCircleCrop() { return circleCrop; }
    public void setCircleCrop(boolean circleCrop) { this.circleCrop = circleCrop; }
    public boolean getBlur() { return blur; }
    public void setBlur(boolean blur) { this.blur = blur; }
    public float getTopLeftRadius() { return topLeftRadius; }
    public void setTopLeftRadius(float topLeftRadius) { this.topLeftRadius = topLeftRadius; }
    public float getTopRightRadius() { return topRightRadius; }
    public void setTopRightRadius(float topRightRadius) { this.topRightRadius = topRightRadius; }
    public float getBottomLeftRadius() { return bottomLeftRadius; }
    public void setBottomLeftRadius(float bottomLeftRadius) { this.bottomLeftRadius = bottomLeftRadius; }
    public float getBottomRightRadius() { return bottomRightRadius; }
    public void setBottomRightRadius(float bottomRightRadius) { this.bottomRightRadius = bottomRightRadius; }
    public int getCornersRadius() { return cornersRadius; }
    public void setCornersRadius(int cornersRadius) { this.cornersRadius = cornersRadius; }
}
