package com.ralrevan.camera

import android.content.Context
import android.util.TypedValue

/**
 * Converts a size in dp to pixels.
 */
fun Float.toDp(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

fun Int.toDp(context: Context): Float = toFloat().toDp(context)
