/*
 * Tests of the custom views, each built in code on a plain FragmentActivity with attributes from
 * Robolectric's attribute-set builder. They cover the stencil's state colours, outline walks and
 * marker. They cover the gaze countdown's events through finish, cancel and restart. They also
 * check the sizes and resources of the icon, pie and checkmark views, and the message icons.
 */
package com.ralrevan.common.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieTask
import com.ralrevan.camera.FaceStencilView
import com.ralrevan.camera.Screen.idle
import com.ralrevan.camera.FaceStencilView.OutlineState
import com.ralrevan.checkLoader.CheckmarkLoaderView
import com.ralrevan.ui.face.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class ViewsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Builds an AttributeSet from (attribute id, string value) pairs, as inflated XML would supply
     * them.
     */
    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * Setting the view as content attaches it to a window, so it is laid out and drawn.
     */
    private fun <T : View> attach(view: T): T = view.also { activity.setContentView(it) }

    /**
     * Records the countdown's last reported fraction and, in order, its finished and complete
     * calls with their flags.
     */
    private class Events : CheckmarkLoaderView.AnimListener {
        val calls = mutableListOf<String>()
        var lastFraction = 0f
        override fun onCountDown(view: CheckmarkLoaderView, animatedFraction: Float) { lastFraction = animatedFraction }
        override fun onCountDownFinished(view: CheckmarkLoaderView, willWaitForProcessing: Boolean) { calls += "finished $willWaitForProcessing" }
        override fun onComplete(view: CheckmarkLoaderView, waitedForProcessing: Boolean) { calls += "complete $waitedForProcessing" }
    }

    @Test
    fun stencilTakesItsStateColoursFromXml() {
        val stencil = FaceStencilView(activity, attrs(R.attr.outlineColorNormal to "#00FF00",
            R.attr.outlineColorError to "#FF0000", R.attr.outlineColorDetected to "#0000FF"))
        // The private outlineColor field holds the colour as drawn; the NORMAL colour applies from
        // construction.
        val colour = FaceStencilView::class.java.getDeclaredField("outlineColor").apply { isAccessible = true }
        assertEquals(Color.GREEN, colour.getInt(stencil))
        stencil.animateState(OutlineState.ERROR)
        // Screen.idle(600) steps 37 frames of 16 ms, 592 ms in all, which is long enough for the
        // colour change here.
        idle(600)
        assertEquals(Color.RED, colour.getInt(stencil))
        stencil.animateState(OutlineState.DETECTED)
        idle(600)
        assertEquals(Color.BLUE, colour.getInt(stencil))
    }

    @Test
    fun stencilWalkEndsOnlyWhenNotCancelledAndTheMarkerEndsDetected() {
        val stencil = attach(FaceStencilView(activity, attrs()))
        var walked = 0
        stencil.animateOutlineProgress(0f, 1f, 1000) { walked++ }
        // Changing state cancels the running walk, and a cancelled walk does not call its end
        // action.
        stencil.animateState(OutlineState.ERROR)
        idle(2000)
        assertEquals(0, walked)

        stencil.animateOutlineProgress(0f, 1f, 1000) { walked++ }
        idle(2000)
        assertEquals(1, walked)
        // With only the target given, the walk back to 0 uses the view's defaults and still ends
        // within 6 seconds.
        stencil.animateOutlineProgress(to = 0f) { walked++ }
        idle(6000)
        assertEquals(2, walked)
        var marked = false
        stencil.showCompletionMarker { marked = true }
        idle(2000)
        // The marker's end action runs and leaves the stencil in DETECTED.
        assertTrue(marked)
        assertEquals(OutlineState.DETECTED, stencil.state)
    }

    @Test
    fun countdownCompletesAtOnceOrWaitsForFinishLoader() {
        val loader = attach(CheckmarkLoaderView(activity))
        val events = Events()
        loader.skipCheckmark = true
        loader.startGazeCountdown(events, 0, 4, false, 100, 200)
        idle(2000)
        // Without waiting, the countdown runs to a fraction of 1, reports finished and then
        // complete, both false, and stops.
        assertEquals(1f, events.lastFraction)
        assertEquals(listOf("finished false", "complete false"), events.calls)
        assertFalse(loader.isRunning)

        events.calls.clear()
        // With the wait flag true, the loader reports finished true and keeps running until
        // finishLoader.
        loader.startGazeCountdown(events, 1, 4, true, 100, 200)
        idle(2000)
        assertEquals(listOf("finished true"), events.calls)
        assertTrue(loader.isRunning)
        var ended = false
        loader.finishLoader { ended = true }
        idle(2000)
        // finishLoader adds complete true and runs its own end action.
        assertEquals(listOf("finished true", "complete true"), events.calls)
        assertTrue(ended)
        assertFalse(loader.isRunning)
    }

    @Test
    fun cancelledCountdownReportsNothing() {
        ShadowChoreographer.setPaused(true)
        val loader = attach(CheckmarkLoaderView(activity))
        val events = Events()
        loader.startGazeCountdown(events, 0, 4, false, 500, 500)
        idle(100)
        // Cancelled 100 ms in, the countdown reports no event and no fraction above 0.
        loader.cancel()
        idle(2000)
        assertEquals(emptyList<String>(), events.calls)
        assertEquals(0f, events.lastFraction)
        assertFalse(loader.isRunning)

        // Cancelled while the ring turns to its finished colour, before the check pops in.
        loader.startGazeCountdown(events, 0, 4, true, 100, 100)
        idle(500)
        // finishLoader followed 100 ms later by cancel keeps complete from ever being reported.
        loader.finishLoader()
        idle(100)
        loader.cancel()
        idle(1000)
        assertEquals(listOf("finished true"), events.calls)
    }

    @Test
    fun restartedCountdownWaitsForItsOwnSpinAndShows() {
        ShadowChoreographer.setPaused(true)
        val loader = attach(CheckmarkLoaderView(activity))
        val events = Events()
        loader.startGazeCountdown(events, 0, 4, false, 500, 500)
        idle(100)
        // Restarting mid-spin makes the new countdown wait for its own spin, so no fraction is
        // reported 300 ms later.
        loader.startGazeCountdown(events, 0, 4, false, 500, 500)
        idle(300)
        assertEquals(0f, events.lastFraction)

        loader.cancel()
        // After a cancel, a new countdown makes the loader fully visible again within 400 ms.
        loader.startGazeCountdown(events, 0, 4, false, 500, 500)
        idle(400)
        assertEquals(1f, loader.alpha)
    }

    @Test
    fun iconTextViewTakesXmlAttributesAndPlaysLater() {
        LottieTask.EXECUTOR = Executor { it.run() }
        val view = attach(IconTextView(activity, attrs(R.attr.iconRes to "@drawable/ic_fail",
            R.attr.text to "Hello", R.attr.textSize to "20px")))
        assertEquals("Hello", view.title.text.toString())
        // textSize reads back in pixels, so 20px gives 20.
        assertEquals(20f, view.title.textSize)
        assertEquals(R.drawable.ic_fail, shadowOf(view.icon.drawable as BitmapDrawable).createdFromResId)

        view.playAnimationDelayed(R.raw.ic_selfie, 100)
        // The delayed animation has not started yet, and it is playing once the 100 ms have
        // passed.
        assertEquals(0f, view.icon.progress)
        idle(1000)
        assertTrue(view.icon.progress > 0f)
    }

    @Test
    fun pieAndCheckmarkDrawAtTheirSizes() {
        val pie = PieView(activity, attrs())
        pie.slices = 4
        // Four slices give 360 / 4 = 90 degrees each.
        assertEquals(90f, pie.sweep)
        // measure(0, 0) leaves both sides unspecified, so the pie takes its size dimension plus
        // its stroke width.
        pie.measure(0, 0)
        val size = activity.resources.getDimensionPixelSize(R.dimen.pie_view_size) +
                activity.resources.getDimensionPixelSize(R.dimen.pie_view_stroke_width)
        assertEquals(size, pie.measuredWidth)

        val check = CheckmarkView(activity, attrs())
        check.color = Color.RED
        // The colour reaches the background circle as a MULTIPLY colour filter.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), check.backgroundCircle.colorFilter)
        check.layoutParams = FrameLayout.LayoutParams(40, 30)
        val bitmap = check.loadBitmap()
        // The bitmap takes its size from the layout params, 40 by 30.
        assertEquals(40 to 30, bitmap.width to bitmap.height)
    }

    @Test
    fun everyMessageHasItsIconAndItsOwnTitle() {
        val messages = MessageIcons.values()
        // Each of the 13 messages has an icon and a distinct title, while CENTER and KEEP_CENTERED
        // share the same id.
        assertEquals(13, messages.size)
        messages.forEach { assertNotNull(it.name, it.getIcon(activity)) }
        assertEquals(13, messages.map { it.getTitle(activity) }.toSet().size)
        assertEquals(MessageIcons.CENTER.id, MessageIcons.KEEP_CENTERED.id)
    }
}
