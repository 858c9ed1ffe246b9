/*
 * Base class for card-style dialogs whose content a subclass supplies, with a title, a subtitle
 * and two action buttons wired to a DialogListener. Callbacks go to a listener set explicitly or,
 * failing that, to the host activity when it implements DialogListener and is not finishing. Each
 * callback passes the fragment tag as the dialog name, so one listener can tell dialogs apart.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevan.ui.face.R

abstract class ElementDialog : DialogFragment(), DialogInterface {

    interface DialogListener {
        fun onPositiveAction(dialogName: String?)
        fun onNegativeAction(dialogName: String?)
    }

    var listener: DialogListener? = null
        get() {
            // An activity that does not implement DialogListener gives null, and callbacks are
            // then skipped.
            return field ?: (if (activity?.isFinishing == false) activity as? DialogListener else null)
        }

    lateinit var contentContainer: ViewGroup
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var positiveAction: Button
    lateinit var negativeAction: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog!!.window!!
        // This must come before the content is attached, because Window.requestFeature fails once
        // content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE)

        dialog!!.setCanceledOnTouchOutside(false)

        val rootView = inflater.inflate(R.layout.dialog_element, container)

        contentContainer = rootView.findViewById(R.id.content)

        // A null result leaves the content area empty.
        val customView = createContentView(inflater)
        if (customView != null) {
            contentContainer.addView(customView)
        }

        title = rootView.findViewById(R.id.title)
        subtitle = rootView.findViewById(R.id.sub_title)

        positiveAction = rootView.findViewById(R.id.positive_action)
        negativeAction = rootView.findViewById(R.id.negative_action)
        positiveAction.setOnClickListener {
            dismiss()
            listener?.onPositiveAction(tag)
        }
        negativeAction.setOnClickListener {
            dismiss()
            listener?.onNegativeAction(tag)
        }
        return rootView
    }

    abstract fun createContentView(inflater: LayoutInflater): View?

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    listener?.onNegativeAction(tag)
                }
            }
            // Returning false leaves the back key to the dialog's default handling, which closes
            // it if it is cancelable.
            false
        }
    }

    override fun cancel() {
        listener?.onNegativeAction(tag)
        dismiss()
    }
}
