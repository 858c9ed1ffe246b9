/*
 * Rotates a view from its rotation at construction time to a target angle. Each animation frame
 * sets a linearly interpolated rotation and requests a layout.
 */
package com.ralrevan.checkLoader

import android.annotation.SuppressLint
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

internal class RotationAnimation(private val view: View, newAngle: Int) : Animation() {
	private val oldAngle: Float = view.rotation
	private val newAngle: Float = newAngle.toFloat()

	@SuppressLint("MissingSuperCall")
	override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
		// With oldAngle 0, newAngle 90 and interpolatedTime 0.5, the rotation is 45.
		val angle = oldAngle + (newAngle - oldAngle) * interpolatedTime
		view.rotation = angle
		view.requestLayout()
	}
}
