package com.ralrevan.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.ralrevan.ui.face.R

/**
 * The capture screen: the camera preview under the face stencil, driven by the plain flow, or by
 * the gaze flow when EXTRA_GAZE is true. It ends with RESULT_OK and the kept preview frames in
 * EXTRA_FRAMES.
 */
open class BaseFaceActivity : FragmentActivity(), FaceDetectionCameraPreview.Listener,
    IOriginalUiDelegate.Callback, IGazeUiDelegate.Callback {

    lateinit var fdCamPreview: FaceDetectionCameraPreview
    protected lateinit var ui: FancyUiBase
    protected val frames = ArrayList<ByteArray>()
    private var gazeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = if (intent.getBooleanExtra(EXTRA_GAZE, false)) {
            FancyUiGaze(this).apply { init(this@BaseFaceActivity, IGazeUiDelegate.GazeConfig()) }
        } else {
            FancyUiDefault(this).apply { setCallback(this@BaseFaceActivity) }
        }
        setContentView(ui.getLayoutId())
        fdCamPreview = findViewById(R.id.fdCamPreview)
        fdCamPreview.listener = this
        ui.initUi()
    }

    override fun onDestroy() {
        ui.destroyUi()
        super.onDestroy()
    }

    fun toastMessage(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Inflates the layout over the screen's content.
     */
    fun includeLayout(@LayoutRes layout: Int) {
        layoutInflater.inflate(layout, findViewById<ViewGroup>(android.R.id.content))
    }

    override fun onDetectionBoundReady(rect: Rect) = ui.onDetectionBoundReady(rect)

    override fun onFaceDetected() = ui.doOnFaceDetected()

    override fun onFaceMovedAway() = ui.doOnFaceMovedAway()

    /**
     * Keeps a copy of the latest preview frame.
     */
    protected open fun keepFrame() {
        fdCamPreview.latestFrame?.let { frames.add(it.copyOf()) }
    }

    /**
     * Ends the plain flow.
     */
    override fun capture() {
        keepFrame()
        finishWithFrames()
    }

    override fun startDoingGaze() {
        frames.clear()
        gazeCount = 0
        (ui as IGazeUiDelegate).showDotAtCorner(0, 0, GAZE_DOTS)
    }

    override fun captureFaceFrame() = keepFrame()

    override fun onOneGazeDone() {
        val gaze = ui as IGazeUiDelegate
        if (++gazeCount < GAZE_DOTS) {
            gaze.showDotAtCorner(gazeCount, gazeCount, GAZE_DOTS)
        } else {
            gaze.stopGaze()
            onGazeDone()
        }
    }

    /**
     * Ends the gaze flow once every dot is done.
     */
    protected open fun onGazeDone() = finishWithFrames()

    protected fun finishWithFrames() {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FRAMES, frames))
        finish()
    }

    companion object {
        const val EXTRA_GAZE = "com.ralrevan.EXTRA_GAZE"
        const val EXTRA_FRAMES = "com.ralrevan.EXTRA_FRAMES"

        /**
         * One dot for each corner, in the order TL, TR, BL, BR.
         */
        internal const val GAZE_DOTS = 4
    }
}
