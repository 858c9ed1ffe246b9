package com.ralrevan.camera

import android.content.Intent
import android.graphics.Rect
import android.hardware.Camera
import com.ralrevan.checkLoader.CheckmarkLoaderView
import com.ralrevan.ui.face.R
import org.robolectric.Robolectric
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper

/**
 * Plays the device's part for the capture screen: a front camera, its frames and its faces.
 */
@Suppress("DEPRECATION")
object Screen {

    fun <T : BaseFaceActivity> start(activityClass: Class<T>, intent: Intent = Intent()): T {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        return Robolectric.buildActivity(activityClass, intent).setup().get().also { idle(100) }
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Steps the clock a frame at a time, as a paused Choreographer needs.
     */
    fun idle(ms: Long) = repeat((ms / 16).toInt()) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }

    /**
     * A face centred on the screen, or one near the bottom-right corner, outside the bound.
     */
    fun BaseFaceActivity.showFace(inBound: Boolean = true) {
        val face = Camera.Face().apply { rect = if (inBound) Rect(-100, -100, 100, 100) else Rect(600, 600, 900, 900) }
        fdCamPreview.onFaceDetection(arrayOf(face), null)
        idle()
    }

    /**
     * The gaze dots, in the order TL, TR, BL, BR.
     */
    fun BaseFaceActivity.dots() = listOf(R.id.gazeDotTL, R.id.gazeDotTR, R.id.gazeDotBL, R.id.gazeDotBR)
        .map { findViewById<CheckmarkLoaderView>(it) }

    fun BaseFaceActivity.deliverFrame(frame: ByteArray) = fdCamPreview.onPreviewFrame(frame, null)
}
