/*
 * Draws a flower whose petals swell and shrink with the view's rotation. Each draw recomputes one
 * radius from the current rotation, assigns it to all eight PetalViews and requests their
 * relayout, and past a rotation threshold it hides one petal group.
 */
package com.ralrevan.checkLoader

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.ralrevan.ui.face.R

import kotlin.math.sin

class FlowerView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {
    private val petalsToRemove: View
    private val petalsToKeep: View
    private val petals: List<PetalView>
    private val MIN_PETAL_RADIUS = context.resources.getDimension(R.dimen.flower_petal_min_size)
    private val MAX_PETAL_RADIUS = context.resources.getDimension(R.dimen.flower_petal_max_size)

    init {
        // FrameLayout skips onDraw by default; this enables it so the radius update runs on every
        // redraw.
        setWillNotDraw(false)
        val v = LayoutInflater.from(context).inflate(R.layout.flower_view, null)
        petalsToRemove = v.findViewById(R.id.petal_set_remove)
        petalsToKeep = v.findViewById(R.id.petal_set_keep)
        val ctrtl = v.findViewById<PetalView>(R.id.c1r)
        val ctrtr = v.findViewById<PetalView>(R.id.c2r)
        val ctrbr = v.findViewById<PetalView>(R.id.c3r)
        val ctrbl = v.findViewById<PetalView>(R.id.c4r)
        val ctktl = v.findViewById<PetalView>(R.id.c1k)
        val ctktr = v.findViewById<PetalView>(R.id.c2k)
        val ctkbr = v.findViewById<PetalView>(R.id.c3k)
        val ctkbl = v.findViewById<PetalView>(R.id.c4k)
        petals = listOf(ctrtl, ctrtr, ctrbr, ctrbl, ctktl, ctktr, ctkbr, ctkbl)
        addView(v)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the rotation in degrees feeds the sine, so one full turn is a single swell:
        // rotation 0 gives MIN, 180 gives MIN + MAX, 360 gives MIN again.
        val r = MIN_PETAL_RADIUS + (sin(Math.toRadians(rotation.toDouble() / 2)) * MAX_PETAL_RADIUS)
        petals.forEach {
            it.radius = r.toFloat()
            it.requestLayout()
        }
        // From 320 degrees on the removable group is transparent; below it, for example after
        // rotation is reset to 0, it is shown again.
        if (rotation >= ALPHA_BREAK_POINT) {
            petalsToRemove.alpha = 0f
        } else {
            petalsToRemove.alpha = 1f
        }
    }

    companion object {
        private const val ALPHA_BREAK_POINT = 320
    }
}
