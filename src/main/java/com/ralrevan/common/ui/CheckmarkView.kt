/*
 * Shows a tintable circle from an inflated layout and can render the whole view into an offscreen
 * bitmap, so the checkmark can be used as a plain image.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralrevan.ui.face.R

class CheckmarkView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    val backgroundCircle: ImageView

    // Only tints the circle; the stored value is not updated
    var color: Int = 0
        set(value) = backgroundCircle.setColorFilter(value, PorterDuff.Mode.MULTIPLY)

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_check, null)
        backgroundCircle = layout.findViewById(R.id.circle)
        addView(layout)
    }

    /**
     * The bitmap size comes from layoutParams, so the view needs explicit pixel width and height;
     * a 48 by 48 view gives an ARGB_8888 bitmap of 48*48*4 = 9216 bytes. The view is laid out at
     * its current bounds so that its children are positioned before it draws into the canvas.
     */
    fun loadBitmap(): Bitmap {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        val viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(viewBitmap)
        layout(left, top, right, bottom)
        draw(canvas)
        return viewBitmap
    }
}
