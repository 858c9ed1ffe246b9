/*
 * Inflates the stacked_info_view layout once during construction, keeps references to its upper
 * container, text, divider and two action buttons in public fields, and attaches the inflated tree
 * to this frame so callers can fill those fields directly.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.ralrevan.ui.face.R

class StackedInfoView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    var upperContainer: ViewGroup
    var content: TextView
    var divider: View
    var positiveAction: Button
    var negativeAction: Button

    init {
        val view = createView()
        upperContainer = view.findViewById(R.id.upper_container)
        content = view.findViewById(R.id.content)
        divider = view.findViewById(R.id.divider)
        positiveAction = view.findViewById(R.id.positive_action)
        negativeAction = view.findViewById(R.id.negative_action)
        addView(view)
    }

    /**
     * Inflating with a null root drops the layout root's own layout_ attributes, so addView in
     * init gives it FrameLayout's default match-parent params instead.
     */
    fun createView(): View = LayoutInflater.from(context).inflate(R.layout.stacked_info_view, null)
}
