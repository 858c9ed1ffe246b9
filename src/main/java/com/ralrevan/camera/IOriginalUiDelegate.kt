package com.ralrevan.camera

/**
 * The plain capture flow: one picture once the face is inside the stencil.
 */
interface IOriginalUiDelegate {

    interface Callback {
        fun capture()
    }

    fun setCallback(callback: Callback)
}
