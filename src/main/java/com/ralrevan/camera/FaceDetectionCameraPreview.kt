package com.ralrevan.camera

import android.content.Context
import android.graphics.Rect
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Shows the front camera's preview and reports when a face comes into, or leaves, the detection
 * bound: the centred rectangle a quarter of the view's width and height in from each side.
 */
@Suppress("DEPRECATION")
class FaceDetectionCameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs),
    SurfaceHolder.Callback, Camera.FaceDetectionListener, Camera.PreviewCallback {

    interface Listener {
        fun onDetectionBoundReady(rect: Rect)
        fun onFaceDetected()
        fun onFaceMovedAway()
    }

    var listener: Listener? = null

    /**
     * The latest preview frame, as the camera delivered it.
     */
    var latestFrame: ByteArray? = null
        private set

    private var camera: Camera? = null
    private var bound: Rect? = null
    private var detectionEnabled = true
    private var faceInBound = false

    init {
        holder.addCallback(this)
    }

    /**
     * While false, faces from the camera are ignored.
     */
    fun enableFaceDetection(enable: Boolean) {
        detectionEnabled = enable
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        openCamera()
    }

    private fun openCamera() {
        if (camera != null) return
        val info = Camera.CameraInfo()
        val frontId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: return
        camera = Camera.open(frontId).apply {
            setPreviewCallback(this@FaceDetectionCameraPreview)
            setFaceDetectionListener(this@FaceDetectionCameraPreview)
            startPreview()
            startFaceDetection()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        openCamera()
        camera?.setPreviewDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewCallback(null)
            stopFaceDetection()
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val rect = Rect(w / 4, h / 4, w - w / 4, h - h / 4)
        bound = rect
        listener?.onDetectionBoundReady(rect)
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        latestFrame = data
    }

    /**
     * Face rects come in the camera's -1000..1000 space and are mapped to this view's pixels.
     */
    override fun onFaceDetection(faces: Array<out Camera.Face>?, camera: Camera?) {
        val bound = bound ?: return
        if (!detectionEnabled) return
        val inBound = faces.orEmpty().any {
            val x = (it.rect.exactCenterX() + 1000f) * width / 2000f
            val y = (it.rect.exactCenterY() + 1000f) * height / 2000f
            bound.contains(x.toInt(), y.toInt())
        }
        if (inBound == faceInBound) return
        faceInBound = inBound
        if (inBound) listener?.onFaceDetected() else listener?.onFaceMovedAway()
    }
}
