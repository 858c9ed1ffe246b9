package com.ralrevan.camera

/**
 * The enrolment screen: each kept frame advances the stencil's enrol progress, and at 100 the
 * account is created, which ends the screen with the kept frames.
 */
class ElementFaceEnrollActivity : BaseFaceActivity() {

    private val framesNeeded get() = if (ui is IGazeUiDelegate) GAZE_DOTS else 1

    override fun keepFrame() {
        super.keepFrame()
        ui.onEnrollProgressUpdated(frames.size * 100 / framesNeeded)
    }

    /**
     * The capture only reports progress; onAccountCreated ends the flow.
     */
    override fun capture() = keepFrame()

    override fun onGazeDone() = Unit

    fun onAccountCreated() = finishWithFrames()
}
