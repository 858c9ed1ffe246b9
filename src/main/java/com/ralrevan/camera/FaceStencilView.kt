/*
 * Fills the view with a background colour, cuts a fixed closed outline shape out of it, and draws
 * that outline scaled to stencilHeightPixel with up to three overlays: a stroke that walks along
 * the outline, an enrollment stroke and a completion icon. Callers drive it through
 * animateOutlineProgress, animateEnrollProgress, animateState and showCompletionMarker. Each
 * starts an animator whose setter or update listener writes a progress, colour or scale field and
 * asks for a redraw. onDraw reads that shared state: both progress values are fractions of one
 * PathMeasure length, and state with showingOutlineProgress decides which overlays appear.
 * Detaching from the window cancels every animator.
 */
package com.ralrevan.camera

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.core.animation.doOnCancel
import androidx.core.animation.doOnEnd
import androidx.core.graphics.PathParser

import com.ralrevan.ui.face.R
import kotlin.math.abs

/**
 * Has only the constructor that takes an AttributeSet, because init reads styled attributes from
 * it, as happens when the view is inflated from a layout.
 */
class FaceStencilView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * NORMAL and DETECTED keep the walking stroke visible. ERROR hides it and the completion icon.
     * Each value also picks the colour that animateState fades the outline to.
     */
    enum class OutlineState {
        NORMAL, ERROR, DETECTED,
    }

    /**
     * Fraction of the outline length, from 0 to 1, covered by the walking stroke. It is written
     * only through setOutlineProgress, so it stays clamped.
     */
    private var outlineProgress = 0f
    /**
     * Fraction of the outline length covered by the enrollment stroke, kept clamped by
     * setEnrollProgress.
     */
    private var enrollProgress = 0f
    /**
     * Setting this does not request a redraw, so the change shows on the next frame that something
     * else triggers.
     */
    internal var isEnroll = false

    /**
     * ObjectAnimator finds this public setter by the property name "outlineProgress", so it must
     * keep this name and not be stripped or renamed by the shrinker.
     */
    @Keep
    fun setOutlineProgress(value: Float) {
        outlineProgress = value.coerceIn(0f, 1f)
        postInvalidateOnAnimation()
    }

    /**
     * The enrollment animator finds this setter by the property name "enrollProgress", so it needs
     * the same protection.
     */
    @Keep
    fun setEnrollProgress(value: Float) {
        enrollProgress = value.coerceIn(0f, 1f)
        postInvalidateOnAnimation()
    }

    /**
     * Target of the ARGB animator under "outlineColor". It updates both the stored colour and
     * linePaint, so the next frame strokes the outline in the new colour.
     */
    @Keep
    fun setOutlineColor(value: Int) {
        outlineColor = value
        linePaint.color = value
        postInvalidateOnAnimation()
    }

    /**
     * Pixel height that the raw path height is scaled to in onDraw. Every assignment requests a
     * redraw.
     */
    internal var stencilHeightPixel = 0
        set(value) {
            field = value
            postInvalidateOnAnimation()
        }

    /**
     * Changed only by animateState and by the end of the completion sequence, which sets DETECTED.
     */
    var state = OutlineState.NORMAL
        private set

    /**
     * Used only for the thin outline stroke and as the start value of the next colour fade. The
     * walking stroke and its dot keep the detected colour.
     */
    @ColorInt
    private var outlineColor = 0

    @ColorInt
    private var colorOutlineNormal = 0

    @ColorInt
    private var colorOutlineError = 0

    @ColorInt
    private var colorOutlineDetected = 0

    @ColorInt
    private var colorEnrollProgress = 0

    @ColorInt
    private var colorStencilBackground = 0

    @DrawableRes
    private var completionIconDrawable = 0

    private var showingOutlineProgress = false
    /**
     * The enrollment stroke is drawn only once the walk has fully reached 1, the state is DETECTED
     * and isEnroll is set.
     */
    private val showingEnrollProgress get() = outlineProgress == 1f && state == OutlineState.DETECTED && isEnroll

    private val fullPath: Path
    private val walkedPath: Path
    private val enrollProgressPath: Path
    private val pathMeasure: PathMeasure
    /**
     * Length of the closed outline in raw path units. Both progress fractions are multiplied by
     * it.
     */
    private val pathLen: Float
    /**
     * Reused on every frame to receive the head position of the walking stroke.
     */
    private val posArray = FloatArray(2)
    private val enrollPosArray = FloatArray(2)
    private val dotPath: Path
    private val dotPaint: Paint
    private val linePaint: Paint
    private val walkedLinePaint: Paint
    private val enrollProgressPaint: Paint
    private val bgPaint: Paint
    private val cutoutPaint: Paint // punches the stencil shape out of the background layer
    private val completionMarkerPaint: Paint
    private var outlineColorAnimator: ObjectAnimator? = null
    private var outlineProgressAnimator: ObjectAnimator? = null
    private var enrollProgressAnimator: ObjectAnimator? = null
    /**
     * Built once in init and restarted by each showCompletionMarker call.
     */
    private val completeMarkerAnimatorSet = AnimatorSet()
    private val completionMarkerBitmap: Bitmap
    /**
     * A value of 0 hides the icon. It sets both the icon's size factor and its alpha.
     */
    private var completionMarkerScale = 0f

    init {
        // Each attribute falls back to a default. The enrollment colour has no attribute and
        // always uses its default.
        context.obtainStyledAttributes(attrs, R.styleable.FaceStencilView).also {
            colorOutlineNormal =
                it.getColor(R.styleable.FaceStencilView_outlineColorNormal, DEFAULT_COLOR_OUTLINE_NORMAL)
            colorOutlineDetected =
                it.getColor(R.styleable.FaceStencilView_outlineColorDetected, DEFAULT_COLOR_OUTLINE_DETECTED)
            colorOutlineError =
                it.getColor(R.styleable.FaceStencilView_outlineColorError, DEFAULT_COLOR_OUTLINE_ERROR)
            colorEnrollProgress = DEFAULT_COLOR_ENROLL_PROGRESS
            colorStencilBackground =
                it.getColor(R.styleable.FaceStencilView_stencilBackground, DEFAULT_STENCIL_BACKGROUND_COLOR)
            completionIconDrawable =
                it.getResourceId(R.styleable.FaceStencilView_completionIcon, R.drawable.ic_check)
        }.recycle()
        state = OutlineState.NORMAL
        outlineColor = colorOutlineNormal
        showingOutlineProgress = true
        fullPath = PathParser.createPathFromPathData(PATH_STRING)
        walkedPath = Path()
        enrollProgressPath = Path()
        // Measured as a closed contour, so a segment from 0 to pathLen covers the whole loop.
        pathMeasure = PathMeasure(fullPath, true)
        pathLen = pathMeasure.length
        dotPath = Path().also {
            // The radius is in raw path units. Because the dot is drawn on the scaled canvas, it
            // grows with the stencil.
            it.addCircle(0f, 0f, 8f, Path.Direction.CW)
        }
        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.FILL
            it.color = colorOutlineDetected
        }
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.STROKE
            // Stroke widths are set once, but the strokes are drawn after canvas.scale, so they
            // are multiplied by the stencil scale. At scale 2, a 2 dp width renders as 4 dp.
            it.strokeWidth = 1.5f.toDp(context)
            it.color = colorOutlineNormal
        }
        walkedLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.STROKE
            it.strokeWidth = 2.toDp(context)
            it.strokeCap = Paint.Cap.ROUND
            it.color = colorOutlineDetected
        }
        enrollProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.STROKE
            it.strokeWidth = 3.toDp(context)
            it.strokeCap = Paint.Cap.SQUARE
            it.color = colorEnrollProgress
        }
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.FILL
            it.color = colorStencilBackground
        }
        cutoutPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.FILL
            // DST_OUT clears the destination wherever this fill lands, leaving a transparent hole
            // in the layer.
            it.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        completionMarkerPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.isFilterBitmap = true
        }
        setLayerType(LAYER_TYPE_HARDWARE, null)
        completionMarkerBitmap = initCompletionMarker()
        // The sequence runs a 300 ms overshooting scale-in, a 500 ms hold and a 300 ms scale-out,
        // 1100 ms in all. The hold animator goes from 0 to 0 and has no listener, so the scale
        // stays at 1, where the scale-in ends.
        ValueAnimator.ofFloat(0f, 1f).also {
            it.duration = 300
            it.addUpdateListener { valueAnimator ->
                completionMarkerScale = valueAnimator.animatedValue as Float
                postInvalidateOnAnimation()
            }
            it.interpolator = OvershootInterpolator()
        }.let { scaleInAnimator ->
            ValueAnimator.ofFloat(0f, 0f).also {
                it.duration = 500
            }.let { stayAnimator ->
                ValueAnimator.ofFloat(1f, 0f).also {
                    it.duration = 300
                    it.addUpdateListener { valueAnimator ->
                        completionMarkerScale = valueAnimator.animatedValue as Float
                        postInvalidateOnAnimation()
                    }
                    it.doOnEnd {
                        // This listener belongs to the child animator, not the set, so
                        // removeAllListeners in showCompletionMarker does not remove it.
                        state = OutlineState.DETECTED
                    }
                }.let { scaleOutAnimator ->
                    completeMarkerAnimatorSet.playSequentially(
                        scaleInAnimator, stayAnimator, scaleOutAnimator
                    )
                }
            }
        }
    }

    fun animateOutlineProgress(
        from: Float = outlineProgress,
        to: Float,
        animDur: Int? = null,
        animEndListener: (() -> Unit)? = null
    ) {
        // Makes the walk visible again even if an ERROR state had hidden it. The state itself is
        // not changed here.
        showingOutlineProgress = true
        // Applies the start value at once, clamped, so the first frame and the duration
        // calculation below use it.
        setOutlineProgress(from)
        outlineProgressAnimator = ObjectAnimator.ofFloat(this, "outlineProgress", from, to).also {
            // Runs after setOutlineProgress(from), so outlineProgress holds the clamped start;
            // from 0.4 to 1, or back from 1 to 0.4, without animDur gives 5000 * 0.6 = 3000 ms.
            it.duration = animDur?.toLong() ?: (FULL_DURATION * abs(to - outlineProgress)).toLong()
            // Starting another ObjectAnimator on this view for the same property cancels this one,
            // so only the latest walk runs.
            it.setAutoCancel(true)
            // A walk cancelled by a state change or a new walk did not reach its end.
            var cancelled = false
            it.doOnCancel { cancelled = true }
            // Android calls the end callback after a cancel as well, so the flag is what keeps the
            // caller's listener to walks that really finished.
            it.doOnEnd {
                if (!cancelled) animEndListener?.invoke()
            }
            it.start()
        }
    }

    fun animateEnrollProgress(
        from: Float = enrollProgress,
        to: Float,
        animDur: Int = 600,
        animEndListener: (() -> Unit)? = null
    ) {
        // Values given to the animator are not clamped, but the setter clamps each frame.
        // Animating to 1.2 therefore spends the last part of the run pinned at 1.
        setEnrollProgress(from)
        enrollProgressAnimator = ObjectAnimator.ofFloat(this, "enrollProgress", from, to).also {
            it.duration = animDur.toLong()
            it.setAutoCancel(true)
            // Unlike the outline walk, this listener also runs after a cancel, including one
            // caused by a newer enrollment animation.
            it.doOnEnd {
                animEndListener?.invoke()
            }
            it.start()
        }
    }

    private fun animateOutlineColor(
        @ColorInt color: Int, animDur: Int = 500, animEndListener: (() -> Unit)? = null
    ) {
        // ofArgb blends each colour channel separately instead of interpolating the packed Int.
        // The fade starts from the colour currently shown.
        outlineColorAnimator = ObjectAnimator.ofArgb(this, "outlineColor", outlineColor, color).also {
            it.setAutoCancel(true)
            it.duration = animDur.toLong()
            it.doOnEnd {
                animEndListener?.invoke()
            }
            it.start()
        }
        // Any colour change stops the walk where it is. Because of its cancelled flag, that walk's
        // end listener does not run.
        outlineProgressAnimator?.cancel()
        postInvalidateOnAnimation()
    }

    fun animateState(state: OutlineState, animDur: Int = 500, animEndListener: (() -> Unit)? = null) {
        // The state changes before the fade ends, so the enrollment stroke and the completion icon
        // react on the very next frame.
        this.state = state
        showingOutlineProgress = when (state) {
            OutlineState.NORMAL -> true
            OutlineState.ERROR -> false
            OutlineState.DETECTED -> true
        }
        val toColor = when (state) {
            OutlineState.NORMAL -> colorOutlineNormal
            OutlineState.ERROR -> colorOutlineError
            OutlineState.DETECTED -> colorOutlineDetected
        }
        // The listener is tied to the colour fade. It also runs if a later colour change
        // auto-cancels that fade.
        animateOutlineColor(toColor, animDur, animEndListener)
    }

    fun showCompletionMarker(animEndListener: (() -> Unit)? = null) {
        completeMarkerAnimatorSet.also {
            // Cancelling first lets the sequence restart from the beginning. Removing listeners
            // stops the set from collecting one end callback per call.
            it.cancel()
            it.removeAllListeners()
            it.doOnEnd {
                animEndListener?.invoke()
            }
            it.start()
        }
    }

    private fun initCompletionMarker(): Bitmap {
        // The drawable is rendered once at its intrinsic size. `!!` throws if no drawable is
        // returned.
        val completeDrawable = context.getDrawable(completionIconDrawable)!!
        val bitmap = Bitmap.createBitmap(
            completeDrawable.intrinsicWidth, completeDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val cvs = Canvas(bitmap)
        completeDrawable.setBounds(0, 0, cvs.width, cvs.height)
        completeDrawable.draw(cvs)
        return bitmap
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Each cancel triggers the animator's end callbacks. The walk skips its listener through
        // its cancelled flag, while the colour listener still runs.
        outlineColorAnimator?.cancel()
        outlineProgressAnimator?.cancel()
        // Its end listener may end the screen, so it is dropped rather than run at detach.
        enrollProgressAnimator?.removeAllListeners()
        enrollProgressAnimator?.cancel()
        completeMarkerAnimatorSet.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        // scale from the raw path height to the requested stencil height
        val scale = stencilHeightPixel.toFloat() / PATH_RAW_HEIGHT
        // center of the raw stencil path
        val bStencilCenterX = PATH_RAW_WIDTH / 2f
        val bStencilCenterY = PATH_RAW_HEIGHT / 2f

        // sets the origin to the center of the view (translate the axis)
        canvas.translate(width / 2f, height / 2f)
        // scale the stencil to the requested height
        canvas.scale(scale, scale)
        // These bounds are in the translated and scaled coordinates, not in view pixels.
        val l = -width / 2f

        val r = width / 2f
        val t = -height / 2f
        val b = height / 2f


        // layer for clipping (used as a mask)
        val sc = canvas.saveLayer(l, t, r, b, null)
        // The background and the cutout are drawn inside the saved layer, so DST_OUT erases only
        // the layer and not what is already behind it.
        canvas.drawRect(l, t, r, b, bgPaint)
        val checkpoint = canvas.save()
        // translate the body to the center of the view
        canvas.translate(-bStencilCenterX, -bStencilCenterY)
        try {
            // The cutout must come before the outline stroke. Otherwise DST_OUT would also erase
            // the outline pixels that lie inside the shape.
            canvas.drawPath(fullPath, cutoutPaint)
            canvas.drawPath(fullPath, linePaint)
            if (showingOutlineProgress) {
                // At progress 0.25, the stroke covers the first quarter of pathLen measured from
                // the contour's start point.
                val currPathLen = pathLen * outlineProgress
                walkedPath.reset()
                // extract the part of the outline walked so far
                pathMeasure.getSegment(0f, currPathLen, walkedPath, true)
                // position at the end of the walked part
                pathMeasure.getPosTan(currPathLen, posArray, null)
                canvas.drawPath(walkedPath, walkedLinePaint)
                // dot marks the head of the progress
                if (outlineProgress > 0 && outlineProgress < 1f) {
                    val x1 = posArray[0]
                    val y1 = posArray[1]
                    val checkpoint1 = canvas.save()
                    canvas.translate(x1, y1)
                    try {
                        canvas.drawPath(dotPath, dotPaint)
                    } finally {
                        canvas.restoreToCount(checkpoint1)
                    }
                }
            }
            if (showingEnrollProgress) {
                val currPathLen = pathLen * enrollProgress
                enrollProgressPath.reset()
                // Drawn after the walking stroke, so the enrollment stroke covers it along the
                // shared part of the contour.
                pathMeasure.getSegment(0f, currPathLen, enrollProgressPath, true)
                pathMeasure.getPosTan(currPathLen, enrollPosArray, null)
                canvas.drawPath(enrollProgressPath, enrollProgressPaint)
            }
            // While the state is ERROR, the icon's scale still animates but nothing is drawn.
            if (completionMarkerScale != 0f && state != OutlineState.ERROR) {
                val sc2 = canvas.save()
                // After the earlier shift by minus the centre, this puts the origin at half the
                // raw width and y 0, the top centre of the path frame.
                canvas.translate(bStencilCenterX, 0f)
                // Undoes the stencil scale, so the icon keeps its bitmap pixel size whatever
                // stencilHeightPixel is.
                canvas.scale(1 / scale, 1 / scale)
                // The overshoot can push the scale above 1. For example, 1.1 × 255 = 280, which is
                // clamped to 255.
                completionMarkerPaint.alpha = (completionMarkerScale * 255).toInt().coerceIn(0, 255)
                val checkpoint1 = canvas.save()
                canvas.scale(completionMarkerScale, completionMarkerScale, 0f, 0f)
                try {
                    canvas.drawBitmap(
                        completionMarkerBitmap,
                        -completionMarkerBitmap.width / 2f,
                        -completionMarkerBitmap.height / 2f,
                        completionMarkerPaint
                    )
                } finally {
                    canvas.restoreToCount(checkpoint1)
                }
                canvas.restoreToCount(sc2)
            }
        } finally {
            canvas.restoreToCount(checkpoint)
        }
        // Restoring the layer composites the background, with its hole, onto the view.
        canvas.restoreToCount(sc)
    }

    companion object {
        private const val PATH_STRING =
            "M129.5,0 C217,0 250.8118,62.875765 257.1,111.481945 C260.56731508,138.388567 258.26,207.680596 258.124,219.847677 C258.132,299.723435 175,381 129.5,381 C84,381 1,299.723435 1,219.847677 C1.41,207.680596 -1.56,138.388567 1.91,111.481945 C8.2,62.875765 42.15,0 129.5,0 Z"
        /**
         * Size of the coordinate frame used by PATH_STRING. onDraw uses it to centre and scale the
         * path.
         */
        private const val PATH_RAW_WIDTH = 259
        private const val PATH_RAW_HEIGHT = 381

        /**
         * Written as negative hex so that ARGB values with the top alpha bit set fit into a signed
         * Int constant.
         */
        private const val DEFAULT_COLOR_OUTLINE_ERROR = -0x1FF3F4
        private const val DEFAULT_COLOR_OUTLINE_NORMAL = -0x4D4D4E
        private const val DEFAULT_COLOR_OUTLINE_DETECTED = -0xFF5701
        private const val DEFAULT_COLOR_ENROLL_PROGRESS = -0xFFA101

        private const val DEFAULT_STENCIL_BACKGROUND_COLOR = -0x56000000

        private const val FULL_DURATION = 5000 // full outline in 5 seconds, duration is scaled with the remaining progress
    }
}
