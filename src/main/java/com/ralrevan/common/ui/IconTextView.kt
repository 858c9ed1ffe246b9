/*
 * Builds a compound view by inflating a separate layout holding a Lottie icon and a title, adding
 * it as this FrameLayout's child, and then applying the iconRes, text and textSize XML attributes.
 * The title and icon fields are public, so callers such as IconDialog set the image and text
 * directly. playAnimationDelayed loads a raw animation and starts it only after the first pre-draw
 * pass plus a delay.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.ralrevan.ui.face.R

/**
 * Generic View with Icon and Text.
 */
class IconTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    lateinit var title: TextView
    lateinit var icon: LottieAnimationView

    /**
     * Size is in pixels. The setter forwards it to title, so it may only be assigned once title is
     * bound in init.
     */
    var textSize: Float = 0f
        set(value) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            field = value
        }

    init {
        val view = createView()
        title = view.findViewById(R.id.title)
        icon = view.findViewById(R.id.icon)
        addView(view)
        val styledAttributes = context.theme.obtainStyledAttributes(attrs,
                R.styleable.IconTextView, 0, 0)
        try {
            val iconRes = styledAttributes.getResourceId(R.styleable.IconTextView_iconRes, -1)
            if (iconRes != -1) {
                icon.setImageResource(iconRes)
            }
            title.text = styledAttributes.getString(R.styleable.IconTextView_text)
            val textSize = styledAttributes.getDimension(R.styleable.IconTextView_textSize, 0f)
            // A missing or zero attribute leaves the title at the size set by the inflated layout.
            if (textSize > 0) {
                this.textSize = textSize
            }
        } finally {
            styledAttributes.recycle()
        }
        // When the frame has a foreground drawable, the icon is drawn in grayscale, because a
        // saturation of 0 maps each color to its gray.
        if (foreground != null) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            icon.colorFilter = ColorMatrixColorFilter(matrix)
        }
    }

    /**
     * Play an animation after the view is rendered.
     */
    fun playAnimationDelayed(@RawRes rawRes: Int, delay: Long = 500L) {
        icon.setAnimation(rawRes)

        val vto = icon.viewTreeObserver
        vto.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        Handler().postDelayed({ icon.playAnimation() }, delay)

                        // Each call acts only once. If the captured observer has died, the
                        // listener is removed from the view's current observer instead.
                        if (vto.isAlive) {
                            vto.removeOnPreDrawListener(this)
                        } else {
                            icon.viewTreeObserver.removeOnPreDrawListener(this)
                        }

                        return true
                    }
                })
    }

    fun createView(): View = LayoutInflater.from(context).inflate(R.layout.icon_and_text, null)
}
