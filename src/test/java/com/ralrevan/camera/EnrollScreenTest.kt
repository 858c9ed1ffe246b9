/*
 * Tests that ElementFaceEnrollActivity sets the stencil's enrol progress to kept frames over
 * frames needed. Once that reaches 100, the screen ends with the kept frames, in both the plain
 * and the gaze flow.
 */
package com.ralrevan.camera

import android.app.Activity
import android.content.Intent
import com.ralrevan.camera.Screen.deliverFrame
import com.ralrevan.camera.Screen.dots
import com.ralrevan.camera.Screen.showFace
import com.ralrevan.ui.face.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class EnrollScreenTest {

    /**
     * The stencil's enrol progress in percent, as drawn.
     */
    private fun progress(activity: BaseFaceActivity): Int {
        // Reads the private enrollProgress by reflection; the field holds a fraction, so 0.25
        // reads as 25.
        val field = FaceStencilView::class.java.getDeclaredField("enrollProgress").apply { isAccessible = true }
        return (field.getFloat(activity.findViewById(R.id.stencil)) * 100).roundToInt()
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun resultFrames(activity: Activity) =
        shadowOf(activity).resultIntent.getSerializableExtra(BaseFaceActivity.EXTRA_FRAMES) as ArrayList<ByteArray>

    @Test
    fun plainEnrolmentReachesTheAccountAfterOneCapture() {
        val activity = Screen.start(ElementFaceEnrollActivity::class.java)
        activity.deliverFrame(byteArrayOf(5))
        // Without EXTRA_GAZE, framesNeeded is 1, so one kept frame gives 1 * 100 / 1 = 100.
        activity.showFace()

        assertEquals(100, progress(activity))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, resultFrames(activity).size)
    }

    @Test
    fun gazeEnrolmentReportsAQuarterADotOneDotAtATime() {
        ShadowChoreographer.setPaused(true)
        // EXTRA_GAZE picks the gaze UI, so framesNeeded is GAZE_DOTS, 4, and each kept frame adds
        // 100 / 4 = 25.
        val activity = Screen.start(ElementFaceEnrollActivity::class.java, Intent().putExtra(BaseFaceActivity.EXTRA_GAZE, true))
        val dots = activity.dots()
        activity.deliverFrame(byteArrayOf(5))
        activity.showFace()

        // The values that the progress holds for a third of a second.
        val settled = mutableListOf(0)
        var last = 0
        var frames = 0
        // 1875 steps of 16 ms, about 30 seconds of animation.
        repeat(30_000 / 16) {
            Screen.idle(16)
            assertTrue(dots.count { it.isRunning } <= 1)
            val now = progress(activity)
            // A value counts as settled after 20 equal readings, 320 ms. It is recorded once: only
            // when the count hits exactly 20 and the value differs from the last one recorded.
            frames = if (now == last) frames + 1 else 0
            if (frames == 20 && now != settled.last()) settled += now
            last = now
        }
        // After k kept frames the progress is k * 100 / 4.
        assertEquals(listOf(0, 25, 50, 75, 100), settled)
        assertTrue(activity.isFinishing)
        assertEquals(4, resultFrames(activity).size)
    }
}
