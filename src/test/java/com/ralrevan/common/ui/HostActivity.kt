package com.ralrevan.common.ui

import androidx.fragment.app.FragmentActivity

/**
 * A caller's activity that takes the dialogs' callbacks and records them.
 */
class HostActivity : FragmentActivity(), ElementDialog.DialogListener, ConsentDialog.ConsentListener {
    val calls = mutableListOf<String>()
    override fun onPositiveAction(dialogName: String?) { calls += "positive $dialogName" }
    override fun onNegativeAction(dialogName: String?) { calls += "negative $dialogName" }
    override fun onConsentGiven() { calls += "given" }
    override fun onConsentRefused() { calls += "refused" }
}
