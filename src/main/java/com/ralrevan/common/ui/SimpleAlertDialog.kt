/*
 * Shows an ElementDialog with only an optional title, an optional subtitle and a single confirm
 * button. show stores the strings in the fragment arguments. onViewCreated reads them back after
 * the base class has built its view, hiding the negative button and any text view whose value is
 * null.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralrevan.ui.face.R

/**
 * A fire-and-forget dialog that displays a title and a subtitle.
 */
class SimpleAlertDialog : ElementDialog() {

    override fun createContentView(inflater: LayoutInflater): View? {
        // No content view
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleText = arguments?.getString(EXTRA_TITLE)
        val subtitleText = arguments?.getString(EXTRA_SUBTITLE)
        // A null argument, whether omitted in show or absent from the arguments, hides that line
        // rather than leaving it blank.
        title.visibility = if (titleText == null) View.GONE else View.VISIBLE
        title.text = titleText
        subtitle.visibility = if (subtitleText == null) View.GONE else View.VISIBLE
        subtitle.text = subtitleText

        val buttonText = arguments?.getString(EXTRA_BUTTON_TEXT)
        positiveAction.text = buttonText ?: getString(R.string.button_ok)
        // Only the positive action is left among the buttons.
        negativeAction.visibility = View.GONE
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {
        /**
         * The title to show on the dialog.
         */
        const val EXTRA_TITLE = "com.ralrevan.EXTRA_TEXT"

        /**
         * The subtitle to show on the dialog.
         */
        const val EXTRA_SUBTITLE = "com.ralrevan.EXTRA_SUBTITLE"

        /**
         * The text of the positive button; falls back to R.string.button_ok.
         */
        const val EXTRA_BUTTON_TEXT = "com.ralrevan.EXTRA_BUTTON_TEXT"

        /**
         * Null strings are still stored under their keys, and getString then yields null, which
         * hides that view. dialog.show uses a regular commit, so unlike IconDialog.show it fails
         * if called after the activity has saved its state.
         */
        @JvmStatic
        fun show(activity: FragmentActivity,
                 title: String? = null,
                 subtitle: String? = null,
                 buttonText: String? = null,
                 tag: String) {
            val dialog = SimpleAlertDialog()
            val b = Bundle()
            b.putString(EXTRA_TITLE, title)
            b.putString(EXTRA_SUBTITLE, subtitle)
            b.putString(EXTRA_BUTTON_TEXT, buttonText)
            dialog.arguments = b
            dialog.show(activity.supportFragmentManager, tag)
        }
    }
}
