/*
 * Pairs each user-facing message with a drawable and a string resource, and resolves them through
 * a Context on demand. IconDialog.show takes an entry and uses its id and its resolved title.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralrevan.ui.face.R

/**
 * A set of Face Collection messages that are presented to the user.
 */
enum class MessageIcons (@DrawableRes var id: Int, @StringRes internal var title: Int) {

    CENTER(R.drawable.ic_msg_center, R.string.center_face),

    /**
     * Shares CENTER's drawable and differs only in its text.
     */
    KEEP_CENTERED(R.drawable.ic_msg_center, R.string.keep_centered),

    WATCH_CIRCLES(R.drawable.ic_msg_circles, R.string.watch_circles),

    LOW_LIGHT(R.drawable.ic_msg_low_light, R.string.low_light),

    CLOSER(R.drawable.ic_msg_closer, R.string.move_closer),

    EYES(R.drawable.ic_msg_eyes, R.string.eyes_only),

    FURTHER(R.drawable.ic_msg_further, R.string.move_back),

    GLARE(R.drawable.ic_msg_glare, R.string.too_much_glare),

    STEADY(R.drawable.ic_msg_steady, R.string.keep_steady),

    TILT_LEFT(R.drawable.ic_msg_tilt_left, R.string.tilt_left),

    TILT_RIGHT(R.drawable.ic_msg_tilt_right, R.string.tilt_right),

    TILT_FORWARD(R.drawable.ic_msg_tilt_forward, R.string.tilt_forward),

    TILT_BACK(R.drawable.ic_msg_tilt_back, R.string.tilt_back);

    fun getIcon(context: Context): Drawable? {
        return context.getDrawable(id)
    }

    fun getTitle(context: Context): String {
        return context.getString(title)
    }

    /**
     * Returns the raw string resource id for callers that resolve it themselves, unlike the
     * overload that takes a Context.
     */
    @StringRes
    fun getTitle(): Int {
        return title
    }

}
