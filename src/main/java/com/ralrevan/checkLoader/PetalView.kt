/*
 * Draws a filled anti-aliased circle of settable radius, centered in a fixed square whose side is
 * twice the maximum petal size.
 */
package com.ralrevan.checkLoader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.ralrevan.ui.face.R

class PetalView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var radius: Float = 0f
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.elementFaceUiFlowerPetal)
        style = Paint.Style.FILL
    }
    private val MAX_PETAL_RADIUS = context.resources.getDimension(R.dimen.flower_petal_max_size).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's measure specs, so every petal occupies the same square whatever its
        // current radius.
        setMeasuredDimension(MAX_PETAL_RADIUS * 2, MAX_PETAL_RADIUS * 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The center comes from the actual width and height, so the circle stays centered in
        // whatever size layout assigns.
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }

    /**
     * Reads and writes the paint color directly, so a new value shows on the next draw.
     */
    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
        }
}
