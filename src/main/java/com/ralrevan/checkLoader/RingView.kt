/*
 * Draws a round-capped stroked arc that starts at the top and sweeps clockwise by angle, and runs
 * it through a loading sequence. startLoading animates the sweep from 0 to 360 degrees over the
 * given duration, then starts an endless pulse of the ring's alpha and calls its callback.
 * finishLoading stops the pulse, shows the full circle and fades the stroke to the finished color
 * before calling its callback. cancel stops all three animators and also runs on detach.
 */
package com.ralrevan.checkLoader

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrevan.ui.face.R

internal class RingView(context: Context, attrs: AttributeSet) : View(context, attrs) {
	/**
	 * Side of the square the ring is drawn in; onDraw uses it for the arc bounds.
	 */
	private val size =  context.resources.getDimension(R.dimen.ring_size)
	private val strokeW = context.resources.getDimension(R.dimen.ring_stroke_width)
	private var rect = RectF()
	internal val finishedRingColor = ContextCompat.getColor(context, R.color.elementFaceUiCheckmarkButton)
	internal val solidRingColor = ContextCompat.getColor(context, R.color.elementFaceUiRingColor)
	private var currRingColor = solidRingColor
	private val paint = Paint().apply {
		isAntiAlias = true
		style = Paint.Style.STROKE
		strokeCap = Paint.Cap.ROUND
		strokeWidth = strokeW
	}

	/**
	 * Writes go straight to the paint without invalidating, so a new color shows on the next
	 * redraw.
	 */
	var color: Int
		get() = paint.color
		set(value) {
			paint.color = value
		}

	var angle: Float = 0f
		set(value) {
			// Every write posts a redraw for the next frame, so animator updates show on screen.
			field = value
			postInvalidateOnAnimation()
		}

	/**
	 * Its duration is set on each startLoading call.
	 */
	private val ringProgressAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
		addUpdateListener {
			angle = it.animatedValue as Float
		}
	}

	internal fun setCurrRingColor(value: Int) {
		currRingColor = value
		paint.color = value
		postInvalidateOnAnimation()
	}

	private val ringBreathingAnimator: ValueAnimator

	init {
		// Ring color with its alpha replaced by 0x66
		val transparentRingColor = solidRingColor and 0xffffff or 0x66000000

		ringBreathingAnimator = ValueAnimator.ofArgb(solidRingColor, transparentRingColor).apply {
			duration = 500
			repeatMode = ValueAnimator.REVERSE
			repeatCount = ValueAnimator.INFINITE

			addUpdateListener {
				setCurrRingColor(it.animatedValue as Int)
			}
		}
	}

	internal var ringFinishingAnimator: ValueAnimator? = null

	fun startLoading(dur : Long, doOnEnd : (() -> Unit)? = null) {
		ringProgressAnimator.duration = dur
		// Sets angle to the animator's current value before the restart.
		angle = ringProgressAnimator.animatedValue as Float
		// One listener a run: an earlier run's end action must not fire again.
		ringProgressAnimator.removeAllListeners()
		ringProgressAnimator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationRepeat(animator: Animator) {

			}

			override fun onAnimationEnd(animator: Animator) {
				// The ring keeps pulsing after a full sweep until finishLoading or cancel stops
				// it.
				ringBreathingAnimator.start()
				doOnEnd?.invoke()
			}

			override fun onAnimationCancel(animator: Animator) {

			}

			override fun onAnimationStart(animator: Animator) {

			}
		})
		ringProgressAnimator.start()
	}

	fun finishLoading(doOnEnd : (() -> Unit)? = null) {
		// Stopped first so its update listener cannot overwrite the color during the fade.
		ringBreathingAnimator.cancel()
		angle = 360f
		// The fade always starts from the solid color, whatever alpha the pulse had reached.
		val animator = ValueAnimator.ofArgb(solidRingColor, finishedRingColor).apply {
			duration = 300
			addUpdateListener {
				setCurrRingColor(it.animatedValue as Int)
			}
			addListener(object : Animator.AnimatorListener {
				override fun onAnimationRepeat(animator: Animator) {}
				override fun onAnimationEnd(animator: Animator) {
					doOnEnd?.invoke()
				}

				override fun onAnimationCancel(animator: Animator) {}
				override fun onAnimationStart(animator: Animator) {}
			})
			start()
		}
		// Kept so cancel can stop a fade that is still running.
		ringFinishingAnimator = animator
	}

	fun cancel() {
		// Cancelling reports the end to the listeners, which would go on to finish the countdown.
		ringProgressAnimator.removeAllListeners()
		ringProgressAnimator.cancel()
		ringBreathingAnimator.end()
		ringFinishingAnimator?.cancel()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		cancel()
	}
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// Offset by a quarter of the view and inset by half the stroke: width 200, stroke 10, size
		// 100 gives left 55 and right 145, so the stroke spans 50 to 150.
		rect.left = (width / 4) + (strokeW/2)
		rect.top = (height / 4) + (strokeW / 2)
		rect.right = (width / 4) + (size - (strokeW / 2))
		rect.bottom = (height / 4) + (size - (strokeW / 2))

		// 270 degrees is the top of the oval, and a positive sweep runs clockwise.
		canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint)
	}

	fun reset() {
		color = ContextCompat.getColor(context, R.color.elementFaceUiRingColor)
		// Clears any view Animation, such as a RotationAnimation, then sets the sweep to zero.
		clearAnimation()
		angle = 0f
	}

	companion object {
		private const val START_ANGLE_POINT = 270f
	}
}
