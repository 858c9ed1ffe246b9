package com.ralrevan.camera

/**
 * Marks a UI delegate of the face screen; FancyUiBase is the shared implementation.
 */
interface IFaceUiDelegate
