/*
 * Tests of the tutorial dialogs that the string extras EXTRA_TUTORIAL and EXTRA_SECONDARY_TUTORIAL
 * put in front of detection. While a tutorial or hint is up, a face in the bound does not finish
 * the screen. Once the dialogs are confirmed, or close themselves, the same face does.
 */
package com.ralrevan.camera

import android.content.Intent
import android.view.KeyEvent
import com.airbnb.lottie.LottieTask
import com.ralrevan.camera.Screen.showFace
import com.ralrevan.common.ui.IconDialog
import com.ralrevan.common.ui.TitleIconDialog
import com.ralrevan.ui.face.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @Before
    fun parseLottieAtOnce() {
        // Lottie parses on its executor; running tasks inline makes a dialog's composition ready
        // as soon as the dialog shows.
        LottieTask.EXECUTOR = Executor { it.run() }
    }

    private fun BaseFaceActivity.fragment(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /**
     * Checks that the dialog found by tag shows the expected title, then confirms it. It idles
     * afterwards so that the next step, posted on the main looper, has run before the caller looks
     * for it.
     */
    private fun BaseFaceActivity.confirm(tag: String, title: Int): TitleIconDialog {
        val dialog = fragment(tag) as TitleIconDialog
        assertEquals(getString(title), dialog.title.text.toString())
        dialog.positiveAction.performClick()
        Screen.idle()
        return dialog
    }

    @Test
    fun letsGoLeadsThroughBothDialogsToDetection() {
        // Without EXTRA_GAZE the tutorial is a SelfieTutorial; with it, as in the back-key test,
        // it is a SelfieMoveTutorial.
        val activity = Screen.start(BaseFaceActivity::class.java, Intent().putExtra("com.ralrevan.EXTRA_TUTORIAL", true))
        val tutorial = activity.fragment("tutorial") as SelfieTutorial
        assertEquals(activity.getString(R.string.selfie_message), tutorial.stackedView.content.text.toString())
        assertEquals(activity.getString(R.string.lets_go), tutorial.stackedView.positiveAction.text.toString())
        // Detection is held off while the tutorial is showing.
        activity.showFace()
        assertFalse(activity.isFinishing)

        tutorial.stackedView.positiveAction.performClick()
        Screen.idle()
        // The tutorial's button opens clear_face_dialog, and confirming that dialog opens
        // look_dialog.
        val clearFace = activity.confirm("clear_face_dialog", R.string.clear_face_view)
        assertNotNull(clearFace.lottie.composition)
        activity.confirm("look_dialog", R.string.hold_phone_eye_level)

        // After the last dialog the screen asks the user to centre the face, and the next face in
        // the bound ends the screen.
        assertEquals(activity.getString(R.string.center_face), ShadowToast.getTextOfLatestToast())
        activity.showFace()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOnTheTutorialFinishesTheScreen() {
        val activity = Screen.start(BaseFaceActivity::class.java,
            Intent().putExtra("com.ralrevan.EXTRA_TUTORIAL", true).putExtra(BaseFaceActivity.EXTRA_GAZE, true))
        val tutorial = activity.fragment("tutorial") as SelfieMoveTutorial
        // Only the key release is sent; back on the tutorial finishes the whole screen, not just
        // the dialog.
        tutorial.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun secondaryCenteringDialogClosesItselfAndDetectionResumes() {
        val activity = Screen.start(BaseFaceActivity::class.java, Intent().putExtra("com.ralrevan.EXTRA_SECONDARY_TUTORIAL", true))
        val hint = activity.fragment("IconDialog") as IconDialog
        assertEquals(activity.getString(R.string.center_face), hint.requireView().findViewById<android.widget.TextView>(R.id.title).text.toString())
        activity.showFace()
        assertFalse(activity.isFinishing)

        // The hint removes itself after IconDialog.DELAY_MS, and detection resumes from then on.
        Screen.idle(IconDialog.DELAY_MS)
        assertFalse(hint.isAdded)
        activity.showFace()
        assertTrue(activity.isFinishing)
    }
}
