/*
 * Shows an ElementDialog whose layout is inflated and whose text and icons are set from fragment
 * arguments. The companion's show puts a title, a text and two flags into a Bundle and then adds
 * the dialog to the activity. onViewCreated reads the same keys back, so the arguments must be
 * attached before the view is built.
 */
package com.ralrevan.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.ralrevan.common.ui.ElementDialog
import com.ralrevan.ui.face.R

class SelfieMoveDialog : ElementDialog() {

  override fun createContentView(inflater: LayoutInflater): View? {
    return inflater.inflate(R.layout.dialog_selfie_move, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // A missing key reads as false, so both check icons keep their layout images unless hasFailed
    // was passed as true.
    if (arguments!!.getBoolean(EXTRA_HAS_FAILED, false)) {
      view.findViewById<ImageView>(R.id.check_scan).setImageResource(R.drawable.ic_fail)
      view.findViewById<ImageView>(R.id.check_selfie).setImageResource(R.drawable.ic_fail)
    }

    if (arguments!!.getBoolean(EXTRA_JUST_SELFIE, false)) {
      // GONE also takes the move section out of the layout, so it leaves no empty space.
      view.findViewById<View>(R.id.move_container).visibility = View.GONE
    }

    title.text = arguments!!.getString(EXTRA_TITLE)
    subtitle.text = arguments!!.getString(EXTRA_TEXT)

    // Hiding the negative action leaves a single action for the user.
    negativeAction.visibility = View.GONE
  }

  companion object {
    private val EXTRA_HAS_FAILED = "com.ralrevan.EXTRA_HAS_FAILED"
    private val EXTRA_JUST_SELFIE = "com.ralrevan.EXTRA_JUST_SELFIE"
    private val EXTRA_TITLE = "com.ralrevan.EXTRA_TITLE"
    private val EXTRA_TEXT = "com.ralrevan.EXTRA_TEXT"

    @JvmStatic
    fun show(context: FragmentActivity, title: String, text: String, justSelfie: Boolean = false, hasFailed: Boolean = false): SelfieMoveDialog {
      val dialog = SelfieMoveDialog()
      val args = Bundle()
      args.putBoolean(EXTRA_HAS_FAILED, hasFailed)
      args.putBoolean(EXTRA_JUST_SELFIE, justSelfie)
      args.putString(EXTRA_TITLE, title)
      args.putString(EXTRA_TEXT, text)
      dialog.arguments = args
      // With commitAllowingStateLoss, show can be called after the activity has saved its state,
      // but the dialog may then be missing after a restore.
      context.supportFragmentManager.beginTransaction().add(dialog, "logged_in").commitAllowingStateLoss()

      return dialog
    }
  }
}
