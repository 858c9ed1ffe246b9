/*
 * Tests of the gaze flow on BaseFaceActivity. A face in the bound starts the corner dots, each
 * finished dot keeps a frame, and after four dots the screen returns them. A face leaving the
 * bound cancels the running dot and halts the sequence.
 */
package com.ralrevan.camera

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ralrevan.camera.Screen.deliverFrame
import com.ralrevan.camera.Screen.dots
import com.ralrevan.camera.Screen.showFace
import com.ralrevan.ui.face.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GazeScreenTest {

    private val gaze = Intent().putExtra(BaseFaceActivity.EXTRA_GAZE, true)

    @Test
    fun faceInTheBoundRunsFourDotsToTheResult() {
        val activity = Screen.start(BaseFaceActivity::class.java, gaze)
        // Only one frame is delivered; each keepFrame copies the same latestFrame, so the result
        // holds four copies of [1].
        activity.deliverFrame(byteArrayOf(1))
        activity.showFace()
        // 3750 steps of 16 ms, enough for all four dots to run and fade.
        Screen.idle(60_000)

        assertEquals(activity.getString(R.string.watch_circles), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val frames = shadowOf(activity).resultIntent.getSerializableExtra(BaseFaceActivity.EXTRA_FRAMES) as ArrayList<ByteArray>
        assertEquals(listOf(1, 1, 1, 1), frames.map { it.single().toInt() })
        // Each dot completed and faded out.
        assertEquals(listOf(0f, 0f, 0f, 0f), activity.dots().map { it.alpha })
    }

    @Test
    fun faceMovingAwayCancelsTheRunningDot() {
        // With the choreographer paused, animations advance only as Screen.idle steps the clock.
        ShadowChoreographer.setPaused(true)
        val activity = Screen.start(BaseFaceActivity::class.java, gaze)
        activity.showFace()
        // Outline and marker, the flower, then a third of the ring's countdown.
        Screen.idle(4_500)
        val first = activity.dots()[0]
        assertTrue(first.isRunning)

        // The face's move out of the bound must stop the running dot at once and turn the stencil
        // to ERROR.
        activity.showFace(inBound = false)
        assertFalse(first.isRunning)
        assertEquals(FaceStencilView.OutlineState.ERROR, activity.findViewById<FaceStencilView>(R.id.stencil).state)
        // The cancelled dot does not go on to complete and start the next one.
        Screen.idle(5_000)
        // The first dot stays visible and the second never shows, so onOneGazeDone was not reached
        // for the cancelled dot.
        assertEquals(View.VISIBLE, first.visibility)
        assertEquals(View.INVISIBLE, activity.dots()[1].visibility)
    }
}
