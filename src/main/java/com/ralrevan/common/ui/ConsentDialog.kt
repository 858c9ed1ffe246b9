/*
 * Shows a web consent page in a dialog and reports the user's answer to the host activity. show()
 * builds the fragment with the page URL and a title in its arguments, and onAttach requires the
 * activity to implement ConsentListener. The accept button stays hidden until the page has loaded.
 * Any dismissal without a button press is reported as a refusal.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ralrevan.ui.face.R

class ConsentDialog : WebDialog(), DialogInterface {

    companion object {
        const val DEFAULT_CONSENT_URL = "https://dashboard.vendor.example/consent-agreement-lite"

        @JvmStatic
        fun show(context: FragmentActivity, webviewUrl: String) {
            val fm: FragmentManager = context.supportFragmentManager
            val dialog = ConsentDialog()
            val b = Bundle()
            b.putString("com.ralrevan.EXTRA_WEBVIEW_URL", webviewUrl)
            b.putString("com.ralrevan.EXTRA_DIALOG_TITLE", context.getString(R.string.consent_screen_title))
            dialog.arguments = b
            dialog.show(fm, "consent_dialog")
        }
    }

    interface ConsentListener {
        fun onConsentGiven()
        fun onConsentRefused()
    }

    /**
     * Set once a button has reported, so that the dismissal that follows reports nothing more.
     */
    private var answered = false

    /**
     * Returns null while the activity is finishing, so no callback reaches a closing screen. The
     * cast relies on the check in onAttach, and activity!! throws if the fragment is detached.
     */
    private fun getListener(): ConsentListener? {
        val activity = activity!!
        return if (!activity.isFinishing) activity as ConsentListener else null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Make sure that the activity implements our listener interface
        if (activity !is ConsentListener) {
            throw RuntimeException("Activity must implement ConsentListener.")
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        positiveButton.visibility = View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
        if (!loadingFailed) {
            positiveButton.isEnabled = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        negativeButton.text = getString(R.string.consent_refused)
        negativeButton.visibility = View.VISIBLE
        negativeButton.setOnClickListener {
            // Set before dismiss so that onDismiss does not also report a refusal.
            answered = true
            getListener()?.onConsentRefused()
            dismiss()
        }

        positiveButton.text = getString(R.string.consent_given)
        positiveButton.setOnClickListener {
            answered = true
            getListener()?.onConsentGiven()
            dismiss()
        }
        positiveButton.visibility = View.GONE
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Closing by back press, or any other way than the two buttons, counts as a refusal.
        if (!answered) getListener()?.onConsentRefused()
        super.onDismiss(dialog)
    }
}
