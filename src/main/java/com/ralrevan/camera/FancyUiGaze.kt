/*
 * Runs the gaze step of a face capture screen. When a face is detected, the stencil outline is
 * drawn and marked complete, then an icon dialog or a toast appears before the callback is asked
 * to start gazing. Each showDotAtCorner call makes one of four corner loaders visible and runs its
 * countdown, asking the callback for one frame capture at 75% of the countdown and reporting each
 * finished gaze. initUi and init must both run before face events arrive, because the dot list,
 * callback and config are lateinit. When the face moves away, detection pauses, the outline turns
 * to its error state and the visible dot is cancelled.
 */
package com.ralrevan.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.ralrevan.checkLoader.CheckmarkLoaderView
import com.ralrevan.common.ui.IconDialog
import com.ralrevan.common.ui.MessageIcons
import com.ralrevan.ui.face.R

class FancyUiGaze(uiHost:BaseFaceActivity):FancyUiBase(uiHost),
    IGazeUiDelegate {


    /**
     * Set only by init; reading it or callback before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gazeConfig: IGazeUiDelegate.GazeConfig
    private lateinit var callback:IGazeUiDelegate.Callback

    /**
     * Order is TL, TR, BL, BR, so the corner argument of showDotAtCorner must be 0 to 3.
     */
    private lateinit var gazeDotList: List<CheckmarkLoaderView>
    /**
     * Stays null until the first dot is shown; in enroll mode it finds the previous loader that
     * may still be running.
     */
    private var currGazeIndex: Int? = null
    /**
     * Limits the tutorial dialog to the first detection on this instance; later detections use the
     * toast path instead.
     */
    private var faceDetectedIconShown = false
    override fun initUi() {
        super.initUi()
        activity.includeLayout(R.layout.layout_fancy_gaze_ui)

        with(activity) {
            gazeDotList = listOf(
                findViewById<CheckmarkLoaderView>(R.id.gazeDotTL),
                findViewById<CheckmarkLoaderView>(R.id.gazeDotTR),
                findViewById<CheckmarkLoaderView>(R.id.gazeDotBL),
                findViewById<CheckmarkLoaderView>(R.id.gazeDotBR)
            )
        }
    }

    override fun init(callback:IGazeUiDelegate.Callback, gazeConfig: IGazeUiDelegate.GazeConfig) {
        this.callback = callback
        this.gazeConfig = gazeConfig
    }


    override fun doOnFaceDetected() {
        super.doOnFaceDetected()

        val outlineDur = activity.resources.getInteger(R.integer.elementFaceUiOutlineAnimDurMs)
        // Returns an error outline to normal over 300 ms before the progress outline is redrawn.
        if (stencilView.state == FaceStencilView.OutlineState.ERROR) {
            stencilView.animateState(
                FaceStencilView.OutlineState.NORMAL,
                300
            )
        }

        // Draws the outline from 0 to 1 over the resource duration; gazing starts only after the
        // completion marker has shown.
        stencilView.animateOutlineProgress(0F, 1F, outlineDur) {
            stencilView.showCompletionMarker {
                // In the dialog branch, startDoingGaze waits until the user dismisses the dialog.
                if (showSecondaryTutorial && !faceDetectedIconShown) {
                    IconDialog.show(activity, MessageIcons.WATCH_CIRCLES)
                        .setOnDismissListener {
                            callback.startDoingGaze()
                        }
                    faceDetectedIconShown = true
                } else {
                    activity.toastMessage(MessageIcons.WATCH_CIRCLES.title)
                    callback.startDoingGaze()
                }

            }
        }
    }

    override fun doOnFaceMovedAway() {
        // Detection stays off while the message is up and is turned back on when the dialog is
        // dismissed, or straight after the toast.
        activity.fdCamPreview.enableFaceDetection(false)
        stencilView.animateState(FaceStencilView.OutlineState.ERROR)
        if (showSecondaryTutorial) {
            IconDialog.show(activity, MessageIcons.WATCH_CIRCLES)
                .setOnDismissListener {
                    activity.fdCamPreview.enableFaceDetection(true)
                }
        } else {
            activity.toastMessage(MessageIcons.WATCH_CIRCLES.title)
            activity.fdCamPreview.enableFaceDetection(true)
        }
        hideProgressBar()

        // Only one dot is expected to be visible; its countdown is cancelled so no capture or gaze
        // report follows.
        val currentGazeDot = gazeDotList.firstOrNull { it.visibility == View.VISIBLE }
        currentGazeDot?.cancel()
    }



    // this may take a second to animated out previous gaze point
    override fun showDotAtCorner(corner:Int, currentCount:Int, maxCount:Int) {

        // Deferred so it can run at once, or only after the previous loader has finished.
        val actionPostAnimation = {
            val dot = gazeDotList[corner]
            // need to know this prior to starting gaze countdown
            dot.skipCheckmark = !isEnroll // used for verify flow
            currGazeIndex = corner
            dot.visibility = View.VISIBLE

            dot.startGazeCountdown(object : CheckmarkLoaderView.AnimListener {
                // Fraction of the countdown at which the frame is captured; e.g. fractions 0.74
                // then 0.76 trigger one capture at 0.76.
                var captureAtAnimationDurationPercentage = 0.75F

                override fun onCountDown(view: CheckmarkLoaderView, animatedFraction: Float) {
                    if (animatedFraction >= captureAtAnimationDurationPercentage) {
                        callback.captureFaceFrame()
                        // capture only once per countdown
                        captureAtAnimationDurationPercentage =
                            Float.MAX_VALUE
                    }

                }

                override fun onCountDownFinished(
                    view: CheckmarkLoaderView,
                    willWaitForProcessing: Boolean
                ) {
                    // Enroll reports a gaze when the countdown finishes; verify waits for
                    // onComplete, after any processing.
                    if (isEnroll) {
                        callback.onOneGazeDone()
                    }

                }

                override fun onComplete(view: CheckmarkLoaderView, waitedForProcessing: Boolean) {

                    if (!isEnroll) {
                        callback.onOneGazeDone()
                        // Only on the last gaze: with maxCount 4, currentCount 3 shows the
                        // progress bar.
                        if (currentCount == maxCount - 1) {


                            showProgressBar()
                        }
                    }



                    dot.animate().alpha(0F).setDuration(300)
                        .setListener(object : AnimatorListenerAdapter() {

                            override fun onAnimationEnd(animation: Animator?) {
                                dot.visibility = View.INVISIBLE
                            }
                        }).start()

                }

            }, currentCount, maxCount, isEnroll, gazeConfig.myFlowerDuration, gazeConfig.myLoaderDuration)
        }

        // Only enrollment waits for the previous loader; verify starts the new dot straight away.
        if (isEnroll && currGazeIndex != null) {
            val gazeDot = gazeDotList[currGazeIndex!!]

            // shouldnt be canceling gaze loader while it's running
            if (gazeDot.isRunning) {
                gazeDot.finishLoader {
                    // may have finished but anim still going

                    actionPostAnimation()
                }


                // Returning here stops actionPostAnimation from running twice.
                return
            }


        }

        actionPostAnimation()
    }


    override fun stopGaze() {
        // no-op
    }


    override fun showTutorial() {
        // The dialog is shown under the tag "tutorial" and reports to tutorialListener.
        val tutorial = SelfieMoveTutorial()
            .apply {
                listener = tutorialListener
            }
        tutorial.show(activity.supportFragmentManager, "tutorial")

    }


}
