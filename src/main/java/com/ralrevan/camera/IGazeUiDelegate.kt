package com.ralrevan.camera

/**
 * The gaze flow: the user follows a dot in each corner while frames are captured.
 */
interface IGazeUiDelegate {

    interface Callback {
        fun startDoingGaze()
        fun captureFaceFrame()
        fun onOneGazeDone()
    }

    /**
     * Durations in ms; null takes the resource default.
     */
    class GazeConfig(val myFlowerDuration: Int? = null, val myLoaderDuration: Int? = null)

    fun init(callback: Callback, gazeConfig: GazeConfig)

    fun showDotAtCorner(corner: Int, currentCount: Int, maxCount: Int)

    fun stopGaze()
}
