/*
 * Shared camera UI delegate that reads two tutorial flags from the activity intent, binds the
 * stencil, hint text and progress bar, and chains the tutorial steps. Completing the tutorial
 * dialog leads to the clear-face dialog, then the eye-level dialog, then the centering hint; any
 * negative action or cancel finishes the activity. When detection bounds arrive, face detection is
 * turned off if either tutorial flag is set, and the centering hint turns it back on. initUi must
 * run first, because it assigns the lateinit views that the other methods use.
 */
package com.ralrevan.camera

import android.graphics.Rect
import android.widget.ProgressBar
import android.widget.TextView
import com.ralrevan.common.ui.ElementDialog
import com.ralrevan.common.ui.IconDialog
import com.ralrevan.common.ui.MessageIcons
import com.ralrevan.common.ui.TitleIconDialog
import com.ralrevan.ui.face.R
import kotlin.math.roundToInt

/**
 * Base Fancy UI definition. This class implements the basics shared by all
 * fancy UI classes in a hierarchy.
 */

open class FancyUiBase(protected var activity: BaseFaceActivity) : IFaceUiDelegate {

    protected lateinit var stencilView: FaceStencilView
    protected lateinit var stencilText: TextView
    protected lateinit var progressBar: ProgressBar
    protected var isEnroll: Boolean = false
    protected var showPrimaryTutorial = false
    protected var showSecondaryTutorial = false

    open fun getLayoutId() : Int {
        return R.layout.layout_fancy_camera_ui
    }

    /**
     * Subclasses attach this to their tutorial dialog: completing it starts the clear-face step,
     * and cancelling it closes the activity.
     */
    protected var tutorialListener: FancyTutorialDialog.TutorialListener = object : FancyTutorialDialog.TutorialListener {
        override fun onComplete() {
            showClearFaceTutorial()
        }

        override fun onCancel() {
            activity.finish()
        }
    }

    private fun showClearFaceTutorial() {
        TitleIconDialog
                .show(activity, R.raw.ic_clear_face,
                        activity.getString(R.string.clear_face_view),
                        activity.getString(R.string.button_ok),
                        "clear_face_dialog").listener = object : ElementDialog.DialogListener {
                    override fun onPositiveAction(dialogName: String?) {
                        showLookTutorial()
                    }

                    override fun onNegativeAction(dialogName: String?) {
                        activity.finish()
                    }
                }

    }

    private fun showLookTutorial() {
        TitleIconDialog
                .show(activity, R.raw.ic_eye_level,
                        activity.getString(R.string.hold_phone_eye_level),
                        activity.getString(R.string.ready),
                        "look_dialog").listener = object : ElementDialog.DialogListener {
                    override fun onPositiveAction(dialogName: String?) {
                        showCenterTutorial()
                    }

                    override fun onNegativeAction(dialogName: String?) {
                        activity.finish()
                    }
                }
    }

    /**
     * Shows the centering hint, as a dialog when the secondary tutorial is on or as a toast
     * otherwise, and turns face detection back on afterwards.
     */
    private fun showCenterTutorial() {
        if (showSecondaryTutorial) {
            IconDialog
                    .show(activity, MessageIcons.CENTER).setOnDismissListener {
                        // Detection resumes only after the user dismisses the dialog.
                        activity.fdCamPreview.enableFaceDetection(true)
                    }
        } else {
            activity.toastMessage(MessageIcons.CENTER.title)
            activity.fdCamPreview.enableFaceDetection(true)
        }
    }

    open fun initUi() {
        // Both flags default to false when the extras are missing, which gives the toast path with
        // no tutorial dialogs.
        showPrimaryTutorial = activity.intent.getBooleanExtra("com.ralrevan.EXTRA_TUTORIAL", false)
        showSecondaryTutorial  = activity.intent.getBooleanExtra("com.ralrevan.EXTRA_SECONDARY_TUTORIAL", false)
        stencilView = activity.findViewById(R.id.stencil)
        stencilText = activity.findViewById(R.id.stencilText)
        progressBar = activity.findViewById(R.id.progressBar)

        stencilText.text = null
        // Enrollment mode is decided by the activity's runtime type and is passed on to the
        // stencil.
        isEnroll = activity is ElementFaceEnrollActivity

        stencilView.isEnroll = isEnroll

        if (showPrimaryTutorial) {
            showTutorial()
        } else {
            showCenterTutorial()
        }
    }

    /**
     * Override this method to show special UI hints / interactions needed by the capture flow.
     */
    open fun showTutorial() {
        // No-op
    }

    open fun onDetectionBoundReady(rect: Rect) {
        // The stencil height is the detection bound's height plus 10 percent, rounded; a 200 px
        // bound gives 220 px.
        stencilView.stencilHeightPixel = (rect.height() * 1.1f).roundToInt()
        if (showPrimaryTutorial || showSecondaryTutorial) {
            activity.fdCamPreview.enableFaceDetection(false)
        }
    }

    open fun destroyUi() {

    }

    open fun doOnFaceDetected() {
    }

    open fun doOnFaceMovedAway() {
        // Detection is paused while the error outline and hint are shown. It resumes on the same
        // dialog-or-toast split that showCenterTutorial uses.
        activity.fdCamPreview.enableFaceDetection(false)
        stencilView.animateState(FaceStencilView.OutlineState.ERROR)
        if (showSecondaryTutorial) {
            IconDialog.show(activity, MessageIcons.KEEP_CENTERED).setOnDismissListener {
                activity.fdCamPreview.enableFaceDetection(true)
            }
        } else {
            activity.toastMessage(MessageIcons.KEEP_CENTERED.title)
            activity.fdCamPreview.enableFaceDetection(true)
        }
    }

    open fun onEnrollProgressUpdated(progress: Int) {
        // Progress is a percentage mapped to 0..1, so 45 animates to 0.45. At 100 or more, once
        // the animation ends, the activity is cast to ElementFaceEnrollActivity, so this path
        // requires that activity type.
        stencilView.animateEnrollProgress(to = progress / 100f) {
            if (progress >= 100) {
                (activity as ElementFaceEnrollActivity).onAccountCreated()
            }
        }
    }

    protected fun showProgressBar() {
        progressBar.clearAnimation()
        // This fades the bar to fully opaque over 500 ms; only alpha changes, and visibility is
        // left as it is.
        progressBar.animate().alpha(1f).setDuration(500).start()
    }

    protected fun hideProgressBar() {
        progressBar.clearAnimation()
        progressBar.animate().alpha(0f).setDuration(500).start()
    }
}
