/*
 * Animates RingView.angle linearly in interpolated time, e.g. from 90 to 270 gives 180 at time
 * 0.5, requesting relayout at each step.
 */
package com.ralrevan.checkLoader

import android.view.animation.Animation
import android.view.animation.Transformation

internal class RingAngleAnimation(private val ringView: RingView, newAngle: Int): Animation() {
    /**
     * Captured when the animation is constructed, not when it starts.
     */
    private val oldAngle: Float = ringView.angle
    private val newAngle: Float = newAngle.toFloat()

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        ringView.angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime)
        ringView.requestLayout()
    }
}
