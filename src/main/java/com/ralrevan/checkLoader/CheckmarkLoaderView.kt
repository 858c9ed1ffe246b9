/*
 * Shows a gaze countdown as a staged animation: a flower spin, then a ring loader, then a pop-in
 * of a checkmark or pie. startGazeCountdown resets the children and starts the spin, and the
 * spin's end calls startLoader, which runs the ring and a linear ValueAnimator that reports
 * progress to the AnimListener. When the ring's completion callback fires, finishLoader runs
 * automatically unless waitForProcessing was set, in which case the owner must call it later.
 * cancel stops every stage and detaches pending callbacks so a stale one cannot advance the
 * sequence.
 */
package com.ralrevan.checkLoader

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.ralrevan.common.ui.CheckmarkView
import com.ralrevan.common.ui.PieView
import com.ralrevan.ui.face.R

class CheckmarkLoaderView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context,
        attrs) {
    // Copied from startGazeCountdown; decides whether the ring's completion triggers finishLoader
    // itself, and is passed to both listener callbacks.
    private var waitForProcessing = false
    private val ringView: RingView
    private val check: CheckmarkView
    private val pie: PieView
    private val flower: FlowerView
    // When true the pie rather than the checkmark is popped in; it is read only when finishLoader
    // runs, so it may still be changed during the countdown.
    var skipCheckmark = false
    // True from startGazeCountdown until cancel or the end of the pop-in animation.
    var isRunning = false
        private set
    private var animListener: AnimListener? = null
    private var countDownAnimator: ValueAnimator? = null
    private var popUpAnimator: ObjectAnimator? = null

    init {
        // Inflated with a null parent, so the layout root's own layout attributes are not applied
        // and addView gives it default params.
        val v = LayoutInflater.from(context).inflate(R.layout.checkmark_loader_view, null)
        ringView = v.findViewById(R.id.ring)
        flower = v.findViewById(R.id.flower)
        check = v.findViewById(R.id.check)
        pie = v.findViewById(R.id.pie)
        pie.color = ContextCompat.getColor(context, R.color.elementFaceUiOutlineDetectedColor)
        check.color = ContextCompat.getColor(context, R.color.elementFaceUiOutlineDetectedColor)
        addView(v)
    }

    fun startGazeCountdown(animListener: AnimListener?, currentCount: Int, maxCount: Int, waitForProcessing: Boolean,
                           flowerAnimDurMs: Int? = null, loaderAnimDurMs: Int? = null) {
        isRunning = true
        // Stops a fade left running by cancel(animated = true) and restores alpha, so a restart
        // right after cancel is visible.
        animation?.cancel()
        animate().cancel()
        alpha = 1f
        visibility = View.VISIBLE
        // Example: currentCount 2 with maxCount 5 sets slice 3 of 5 slices.
        pie.selectedSlice = currentCount + 1
        pie.slices = maxCount
        this.animListener = animListener
        this.waitForProcessing = waitForProcessing

        check.alpha = 0f
        pie.alpha = 0f
        ringView.reset()

        // Without its listener, the old spin cannot start a ring countdown as it is cleared.
        flower.animation?.setAnimationListener(null)
        flower.clearAnimation()
        flower.rotation = 0f

        val flowerAnim = RotationAnimation(flower, 360).apply {
            // An explicit duration overrides the resource default; the loader duration is resolved
            // the same way, but only once the spin ends.
            duration = flowerAnimDurMs?.toLong() ?: context.resources.getInteger(R.integer.elementFaceUiGazeFlowerAnimDurMs)
                .toLong()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    startLoader((loaderAnimDurMs
                        ?: context.resources.getInteger(R.integer.elementFaceUiGazeLoaderAnimDurMs)).toLong())
                }

                // The ring stays hidden during the spin and is made visible again in startLoader.
                override fun onAnimationStart(animation: Animation?) {
                    check.alpha = 0f
                    ringView.alpha = 0f
                    pie.alpha = 0f
                }
            })
        }
        flower.startAnimation(flowerAnim)
    }

    fun cancel(animated: Boolean = true) {
        // The currently playing animation probably has an animation listener running
        // that we'll not be notified about, so just remove the call backs so that they
        // don't get triggered when they should not.
        flower.animation?.setAnimationListener(null)
        flower.clearAnimation()
        countDownAnimator?.cancel()
        ringView.cancel()
        // Cancelling the ring's finishing fade may just have started the pop-in.
        popUpAnimator?.removeAllListeners()
        popUpAnimator?.cancel()
        check.clearAnimation()
        pie.clearAnimation()
        if (animated) {
            // The animated path fades over 300 ms without changing visibility; startGazeCountdown
            // resets alpha when the view is reused.
            animate().alpha(0f).setDuration(300).start()
        } else {
            alpha = 0f
        }
        isRunning = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // No fade once the view leaves the window, and the listener reference is dropped so it is
        // not held after detach.
        cancel(false)
        animListener = null
    }

    private fun startLoader(animDuration: Long) {
        pie.alpha = 0f
        check.alpha = 0f
        ringView.alpha = 1f
        // The listener hears about completion first; with waitForProcessing set, the final stage
        // waits for an external finishLoader call.
        ringView.startLoading(animDuration) {
            animListener?.onCountDownFinished(this@CheckmarkLoaderView, waitForProcessing)
            if (!waitForProcessing) {
                finishLoader()
            }
        }
        // Only animatedFraction is used, which with the linear interpolator rises evenly from 0 to
        // 1; at 1500 ms of a 3000 ms run it reports 0.5. The reference lets cancel stop it.
        countDownAnimator = ValueAnimator.ofInt(animDuration.toInt()).apply {
            duration = animDuration
            interpolator = LinearInterpolator()
            addUpdateListener {
                animListener?.onCountDown(this@CheckmarkLoaderView, it.animatedFraction)
            }
        }.also { it.start() }
    }

    // Waits for the ring's finishing callback before the pop-in; doOnEnd runs after the listener's
    // onComplete.
    fun finishLoader(doOnEnd: ((CheckmarkLoaderView) -> Unit)? = null) {
        ringView.finishLoading {
            animatePopUpEntrance(if (skipCheckmark) {
                pie
            } else {
                check
            }, doOnEnd)
        }
    }

    private fun animatePopUpEntrance(view: View, endAction: ((CheckmarkLoaderView) -> Unit)? = null) {
        // Grows from 10% to full size while fading in; the overshoot interpolator briefly scales
        // past 1 before settling.
        val h1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.1f, 1f)
        val h2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.1f, 1f)
        val h3 = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
        popUpAnimator = ObjectAnimator.ofPropertyValuesHolder(view, h1, h2, h3).apply {
            interpolator = OvershootInterpolator()
            duration = 300
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: android.animation.Animator?) = Unit
                override fun onAnimationEnd(animation: android.animation.Animator?) {
                    // Whichever view was popped in, the end state shows the pie and hides the
                    // checkmark.
                    check.alpha = 0f
                    pie.alpha = 1f
                    animListener?.onComplete(this@CheckmarkLoaderView, waitForProcessing)
                    endAction?.invoke(this@CheckmarkLoaderView)
                    this@CheckmarkLoaderView.isRunning = false
                }

                override fun onAnimationCancel(animation: android.animation.Animator?) = Unit
                override fun onAnimationStart(animation: android.animation.Animator?) = Unit
            })
        }.also { it.start() }
    }

    // Called in order: onCountDown on each loader frame, onCountDownFinished when the ring
    // completes, onComplete after the pop-in.
    interface AnimListener {
        fun onCountDown(view: CheckmarkLoaderView, animatedFraction: Float)
        fun onCountDownFinished(view: CheckmarkLoaderView, willWaitForProcessing: Boolean)
        fun onComplete(view: CheckmarkLoaderView, waitedForProcessing: Boolean)
    }
}
