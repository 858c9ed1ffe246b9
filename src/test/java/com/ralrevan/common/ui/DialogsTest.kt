/*
 * Tests of the shared dialogs against HostActivity, which records each callback as a string. JUnit
 * makes a new test instance for each test, so the field initialisers give each test a fresh
 * activity. A dialog's own listener takes its button callbacks in place of the activity. Consent
 * reports go to the activity, which must implement ConsentListener. Self-closing dialogs dismiss
 * on their timer even after the activity has stopped.
 */
package com.ralrevan.common.ui

import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieTask
import com.ralrevan.ui.SelfieMoveDialog
import com.ralrevan.ui.face.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * The controller is kept so that a test can move the activity through pause and stop.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * A single idle that runs every task due within ms. Screen.idle, by contrast, steps the clock
     * in 16 ms frames.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Suppress("UNCHECKED_CAST")
    private fun <T> fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as T

    /**
     * The resource id a BitmapDrawable was created from, as Robolectric's shadow records it.
     */
    private fun ImageView.resId() = shadowOf(drawable as BitmapDrawable).createdFromResId

    private fun loadPage(dialog: WebDialog) {
        val webView = dialog.requireView().findViewById<WebView>(R.id.webview)
        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
        // itself to mark the load as done.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.test")
    }

    private class Recorder : ElementDialog.DialogListener {
        val calls = mutableListOf<String>()
        override fun onPositiveAction(dialogName: String?) { calls += "positive $dialogName" }
        override fun onNegativeAction(dialogName: String?) { calls += "negative $dialogName" }
    }

    @Test
    fun simpleAlertShowsTitleAndButtonAndReportsTheTag() {
        // A null subtitle hides the subtitle view.
        SimpleAlertDialog.show(activity, "Title", null, "Go", "alert")
        idle()
        val dialog = fragment<SimpleAlertDialog>("alert")
        val recorder = Recorder()
        dialog.listener = recorder

        assertEquals("Title", dialog.title.text.toString())
        assertEquals(View.GONE, dialog.subtitle.visibility)
        assertEquals("Go", dialog.positiveAction.text.toString())
        dialog.positiveAction.performClick()
        assertEquals(listOf("positive alert"), recorder.calls)
        // With a listener set on the dialog, the activity's own listener receives nothing.
        assertEquals(emptyList<String>(), activity.calls)
    }

    @Test
    fun backKeyReportsNegativeToTheActivityOnceOnRelease() {
        // No listener is set here, so the dialog reports to the activity instead.
        SimpleAlertDialog.show(activity, tag = "alert")
        idle()
        val dialog = fragment<SimpleAlertDialog>("alert").dialog!!
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // A press followed by a release yields a single negative call, so only the release
        // reports.
        assertEquals(listOf("negative alert"), activity.calls)
    }

    @Test
    fun titleIconDialogPlaysItsIconAfterTheFirstDraw() {
        LottieTask.EXECUTOR = Executor { it.run() }
        // closeOnBack = false makes the dialog not cancelable.
        val dialog = TitleIconDialog.show(activity, R.raw.ic_eye_level, "Eye level", "Ready", "look", closeOnBack = false)
        idle()
        assertEquals("Eye level", dialog.title.text.toString())
        assertEquals("Ready", dialog.positiveAction.text.toString())
        assertFalse(dialog.isCancelable)
        assertNotNull(dialog.lottie.composition)
        // Playback has not started at show time; it begins after the first draw, so progress moves
        // only once the looper runs.
        assertEquals(0f, dialog.lottie.progress)
        idle(1_000)
        assertTrue(dialog.lottie.progress > 0f)
    }

    @Test
    fun iconDialogClosesItselfAfterItsDelay() {
        var dismissed = 0
        IconDialog.show(activity, R.drawable.ic_msg_glare, "Glare", 5000).setOnDismissListener { dismissed++ }
        idle()
        val icon = fragment<IconDialog>("IconDialog").requireView().findViewById<IconTextView>(R.id.icon_view)
        assertEquals("Glare", icon.title.text.toString())
        idle(2000)
        // At 2000 of the 5000 ms the dialog is still up; at 5000 it has dismissed once and left
        // the fragment manager.
        assertEquals(0, dismissed)
        idle(3000)
        assertEquals(1, dismissed)
        assertNull(activity.supportFragmentManager.findFragmentByTag("IconDialog"))

        // Shown from a message, the dialog takes its title from that message's string.
        val byMessage = IconDialog.show(activity, MessageIcons.TILT_LEFT)
        idle()
        assertEquals(activity.getString(R.string.tilt_left),
            byMessage.requireView().findViewById<TextView>(R.id.title).text.toString())
        byMessage.setOnDismissListener { dismissed++ }
        // Pausing and stopping the activity does not stop the timer: the dialog still dismisses
        // after DELAY_MS.
        controller.pause().stop()
        idle(IconDialog.DELAY_MS)
        assertEquals(2, dismissed)
    }

    @Test
    fun webDialogSpinsUntilThePageHasLoaded() {
        WebDialog.show(activity, "https://example.test", "Terms")
        idle()
        val dialog = fragment<WebDialog>("web_dialog")
        assertEquals("Terms", dialog.toolbar.title)
        // The spinner shows until the page loads, and the web dialog has no negative button.
        assertEquals(View.VISIBLE, dialog.progress.visibility)
        assertEquals(View.GONE, dialog.negativeButton.visibility)
        loadPage(dialog)
        assertEquals(View.GONE, dialog.progress.visibility)
        dialog.positiveButton.performClick()
        idle()
        // The positive button removes the dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag("web_dialog"))
    }

    @Test
    fun consentReportsGivenOrRefusedOnce() {
        ConsentDialog.show(activity, ConsentDialog.DEFAULT_CONSENT_URL)
        idle()
        val dialog = fragment<ConsentDialog>("consent_dialog")
        // Consent can be refused at once, but the accept button appears only after the page has
        // loaded.
        assertEquals(View.VISIBLE, dialog.negativeButton.visibility)
        assertEquals(View.GONE, dialog.positiveButton.visibility)
        loadPage(dialog)
        assertEquals(View.VISIBLE, dialog.positiveButton.visibility)
        dialog.positiveButton.performClick()
        idle()

        ConsentDialog.show(activity, ConsentDialog.DEFAULT_CONSENT_URL)
        idle()
        fragment<ConsentDialog>("consent_dialog").negativeButton.performClick()
        // The refusal is reported on the click itself, before any idling.
        assertEquals(listOf("given", "refused"), activity.calls)
        idle()

        ConsentDialog.show(activity, ConsentDialog.DEFAULT_CONSENT_URL)
        idle()
        // Cancelling counts as a refusal, is reported once, and removes the dialog.
        fragment<ConsentDialog>("consent_dialog").dialog!!.cancel()
        idle()
        assertEquals(listOf("given", "refused", "refused"), activity.calls)
        assertNull(activity.supportFragmentManager.findFragmentByTag("consent_dialog"))
    }

    @Test
    fun consentNeedsAListeningActivity() {
        // A plain FragmentActivity has no ConsentListener, and the error surfaces while the looper
        // runs the show.
        val plain = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val error = assertThrows(RuntimeException::class.java) {
            ConsentDialog.show(plain, ConsentDialog.DEFAULT_CONSENT_URL)
            idle()
        }
        assertEquals("Activity must implement ConsentListener.", error.message)
    }

    @Test
    fun selfieMoveDialogShowsFailuresAndHidesTheMovePart() {
        // justSelfie hides the move part, and hasFailed puts the fail icon on both checks; the
        // button text comes from button_ok.
        SelfieMoveDialog.show(activity, "Done", "Both checks", justSelfie = true, hasFailed = true)
        idle()
        val dialog = fragment<SelfieMoveDialog>("logged_in")
        val view = dialog.requireView()
        assertEquals("Done", dialog.title.text.toString())
        assertEquals("Both checks", dialog.subtitle.text.toString())
        assertEquals(activity.getString(R.string.button_ok), dialog.positiveAction.text.toString())
        assertEquals(R.drawable.ic_fail, view.findViewById<ImageView>(R.id.check_scan).resId())
        assertEquals(R.drawable.ic_fail, view.findViewById<ImageView>(R.id.check_selfie).resId())
        assertEquals(View.GONE, view.findViewById<View>(R.id.move_container).visibility)
    }
}
