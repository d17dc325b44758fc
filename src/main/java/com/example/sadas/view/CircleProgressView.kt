/*
 * Draws a ring-shaped progress indicator. Colours and stroke thickness are read from styled
 * attributes once, at construction. setProgress clamps the value and asks for a redraw, and onDraw
 * paints a full background ring with the progress arc over it. Both paints use one stroke width,
 * so the arc lies exactly on the ring.
 */
package com.example.sadas.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.example.sadas.R

/**
 * 圆环进度, 进度 0-100 从顶部顺时针绘制
 */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val arcRect = RectF()
    /**
     * Percentage from 0 to 100; at 0 no arc is visible.
     */
    private var progress = 0f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
        bgPaint.color = typedArray.getColor(R.styleable.CircleProgressView_circleBgColor, Color.LTGRAY)
        progressPaint.color = typedArray.getColor(R.styleable.CircleProgressView_circleProgressColor, Color.DKGRAY)
        // getDimension returns pixels, so the default thickness is 4 px.
        val thickWidth = typedArray.getDimension(R.styleable.CircleProgressView_circleThickWidth, 4f)
        bgPaint.strokeWidth = thickWidth
        progressPaint.strokeWidth = thickWidth
        typedArray.recycle()
    }

    fun setProgress(progress: Float) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets the oval by half the stroke so the stroke's outer edge stays inside the padded
        // area and is not clipped at the view's bounds.
        val half = bgPaint.strokeWidth / 2
        arcRect.set(
            paddingLeft + half, paddingTop + half,
            width - paddingRight - half, height - paddingBottom - half
        )
        canvas.drawOval(arcRect, bgPaint)
        // Starts at -90°, which is the top, and sweeps 3.6° per percent clockwise: progress 25
        // gives a 90° quarter arc.
        canvas.drawArc(arcRect, -90f, progress * 3.6f, false, progressPaint)
    }
}
