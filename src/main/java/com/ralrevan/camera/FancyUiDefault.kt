/*
 * Default delegate that starts capture when a face is detected. The first detection after a
 * move-away runs the outline progress animation. When that animation finishes, the delegate asks
 * the callback to capture and shows the completion marker. faceAlreadyDetected stops repeated
 * detections from restarting the animation until the face moves away. The primary tutorial is a
 * SelfieTutorial wired to the base tutorial listener.
 */
package com.ralrevan.camera

import com.ralrevan.ui.face.R

/**
 * Default UI implementation.
 */
class FancyUiDefault(uiHost: BaseFaceActivity) : FancyUiBase(uiHost), IOriginalUiDelegate {
    private var callback: IOriginalUiDelegate.Callback? = null
    private var faceAlreadyDetected = false

    override fun setCallback(callback: IOriginalUiDelegate.Callback) {
        this.callback = callback
    }

    override fun destroyUi() {
        callback = null
        super.destroyUi()
    }

    override fun doOnFaceDetected() {
        super.doOnFaceDetected()
        if (!faceAlreadyDetected) {
            faceAlreadyDetected = true
            if (stencilView.state == FaceStencilView.OutlineState.ERROR) {
                stencilView.animateState(FaceStencilView.OutlineState.NORMAL, 300)
            }
            val dur = activity.resources.getInteger(R.integer.elementFaceUiOutlineAnimDurMs)
            stencilView.animateOutlineProgress(0f, 1f, dur) {
                // Because destroyUi clears the callback, an animation that ends after teardown
                // neither captures nor shows the marker.
                if (callback == null) return@animateOutlineProgress

                callback?.capture()
                stencilView.showCompletionMarker()
            }
        }
    }

    override fun doOnFaceMovedAway() {
        super.doOnFaceMovedAway()
        faceAlreadyDetected = false
    }

    override fun showTutorial() {
        val tutorial = SelfieTutorial()
        tutorial.listener = tutorialListener
        tutorial.show(activity.supportFragmentManager, "tutorial")
    }
}
