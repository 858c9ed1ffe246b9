/*
 * Robolectric tests of BaseFaceActivity driven through Screen, which registers a front camera at
 * id 0 and hands frames and faces straight to the preview's callbacks. They check the stencil's
 * size against the detection bound. They check that the launcher screen returns the one frame
 * delivered. They check that a face leaving the bound turns the stencil to ERROR with a toast
 * until it returns.
 */
package com.ralrevan.camera

import android.app.Activity
import com.ralrevan.camera.Screen.deliverFrame
import com.ralrevan.camera.Screen.showFace
import com.ralrevan.ui.face.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class CaptureScreenTest {

    private fun stencil(activity: BaseFaceActivity) = activity.findViewById<FaceStencilView>(R.id.stencil)

    @Test
    fun stencilIsATenthTallerThanTheDetectionBound() {
        val activity = Screen.start(BaseFaceActivity::class.java)
        val height = activity.fdCamPreview.height
        // The bound is Rect(w/4, h/4, w - w/4, h - h/4), so its height is h - 2*(h/4) in integer
        // pixels: 1000 gives 500, and 1001 gives 501.
        val bound = height - 2 * (height / 4)

        // A zero-height view would make the next check pass trivially, since 0 * 1.1 rounds to 0.
        assertTrue(bound > 0)
        // A 500-pixel bound expects a 550-pixel stencil.
        assertEquals((bound * 1.1f).roundToInt(), stencil(activity).stencilHeightPixel)
        // openCamera takes the first front-facing id, and Screen.start registers only id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
    }

    /**
     * Starts the launcher activity as a user would, plays the camera's part and prints what the
     * screen showed and returned (the README's start command runs this test).
     */
    @Test
    fun launcherScreenCapturesTheFaceAndReturnsTheFrame() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The cast below holds only if the manifest's launcher activity extends BaseFaceActivity.
        @Suppress("UNCHECKED_CAST")
        val activity = Screen.start(Class.forName(launch.component!!.className) as Class<BaseFaceActivity>, launch)
        println("Screen: ${activity.javaClass.simpleName}, hint: ${ShadowToast.getTextOfLatestToast()}")

        val frame = byteArrayOf(7, 8, 9)
        // The frame goes in before the face because keeping a frame copies latestFrame; with none,
        // the result list stays empty and frames.single() throws.
        activity.deliverFrame(frame)
        activity.showFace()

        val result = shadowOf(activity)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val frames = result.resultIntent.getSerializableExtra(BaseFaceActivity.EXTRA_FRAMES) as ArrayList<ByteArray>
        println("Face in the bound: stencil ${stencil(activity).state}, finishing ${activity.isFinishing}, " +
                "result ${result.resultCode}, frames ${frames.map { it.toList() }}")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertArrayEquals(frame, frames.single())
    }

    @Test
    fun faceLeavingTurnsTheStencilToErrorUntilItComesBack() {
        // Frames are stepped by hand, so that the outline does not close at once.
        ShadowChoreographer.setPaused(true)
        val activity = Screen.start(BaseFaceActivity::class.java)
        activity.showFace()
        Screen.idle(500)
        // The out-of-bound face centres at 750 in camera space, which maps to (750 + 1000) * w /
        // 2000 = 0.875 w, past the bound's right edge at 0.75 w.
        activity.showFace(inBound = false)

        assertEquals(FaceStencilView.OutlineState.ERROR, stencil(activity).state)
        assertEquals(activity.getString(R.string.keep_centered), ShadowToast.getTextOfLatestToast())

        // A returning face only restores NORMAL here; with the choreographer paused, the screen
        // has neither captured nor finished.
        activity.showFace()
        assertEquals(FaceStencilView.OutlineState.NORMAL, stencil(activity).state)
        assertFalse(activity.isFinishing)
    }
}
