/*
 * Draws a fixed-size circle cut into equal wedges, filling the first selectedSlice wedges with the
 * accent paint and the rest with gray. Each wedge is then traced with a DST_OUT stroke, which
 * removes pixels along its outline so the wedges appear separated. Assigning selectedSlice redraws
 * the view, while color changes the highlight paint and shows on the next draw.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrevan.ui.face.R

class PieView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val SIZE = context.resources.getDimensionPixelSize(R.dimen.pie_view_size)
    private val STROKE_WIDTH = context.resources.getDimensionPixelSize(R.dimen.pie_view_stroke_width)

    var slices = 6
    var selectedSlice = 0
    set(value) {
        field = value
        invalidate()
    }

    /**
     * Gives the degrees per wedge, e.g. 6 slices give 60. With 0 slices the loop in onDraw is
     * empty, so nothing is drawn.
     */
    val sweep: Float
        get() { return 360f / slices }

    var color: Int
        get() = selected.color
        set(value) { selected.color = value }

    private val defaultPaint =
            Paint().apply {
                isAntiAlias = true
                color = ContextCompat.getColor(context, R.color.gray_text)
                style = Paint.Style.FILL
            }

    private val selected =
            Paint().apply {
                isAntiAlias = true
                color = ContextCompat.getColor(context, R.color.colorAccent)
                style = Paint.Style.FILL
            }

    private val stroke = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.GREEN
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        strokeWidth = STROKE_WIDTH.toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    val circle = RectF(
            STROKE_WIDTH.toFloat(),
            STROKE_WIDTH.toFloat(),
            SIZE.toFloat(),
            SIZE.toFloat())

    /**
     * The size ignores the measure specs. The circle rect is inset by STROKE_WIDTH on each side of
     * it, so the stroke, which straddles the rect edge, stays inside the view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(SIZE + STROKE_WIDTH, SIZE + STROKE_WIDTH)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (slice in 1..slices) {
            // Wedges start at 12 o'clock (-90°) and run clockwise: with 6 slices, slice 1 spans
            // -90 to -30 and slice 2 spans -30 to 30.
            val start = (slice - 1) * sweep - 90

            canvas.drawArc(
                    circle,
                    start,
                    sweep,
                    true,
                    if (slice <= selectedSlice) selected else defaultPaint)

            canvas.drawArc(circle, start, sweep, true, stroke)
        }
    }
}
