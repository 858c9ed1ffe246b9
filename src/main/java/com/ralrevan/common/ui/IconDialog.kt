package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ralrevan.ui.face.R

/**
 * Displays a widget with a large icon and text detailing its meaning.
 */
class IconDialog : DialogFragment(), DialogInterface {

    companion object {
        private const val EXTRA_RES_ID = "com.ralrevan.EXTRA_ICON_RES_ID"
        private const val EXTRA_TITLE = "com.ralrevan.EXTRA_TITLE"
        private const val EXTRA_DELAY_MS = "com.ralrevan.EXTRA_DELAY_MS"

        // How long until we close the dialog.
        const val DELAY_MS = 1500L

        /**
         * Shows the dialog with the given parameters.
         */
        fun show(context: FragmentActivity, @DrawableRes iconId: Int, title: String, delay: Long = DELAY_MS): IconDialog {
            val fm = context.supportFragmentManager
            val dialog = IconDialog()
            val b = Bundle()
            b.putInt(EXTRA_RES_ID, iconId)
            b.putString(EXTRA_TITLE, title)
            b.putLong(EXTRA_DELAY_MS, delay)
            // Values travel in arguments rather than fields so they survive fragment recreation
            // and are read back in onViewCreated.
            dialog.arguments = b

            // Commit allowing state loss. We should
            // check what side effects this has on user
            // data if fragment gets killed.
            fm.beginTransaction()
                    .add(dialog, "IconDialog")
                    .commitAllowingStateLoss()
            return dialog
        }

        /**
         * Lets Java callers write IconDialog.show(activity, icon) without going through Companion.
         */
        @JvmStatic
        fun show(context: FragmentActivity, icon: MessageIcons): IconDialog {
            return IconDialog.show(context, icon.id, icon.getTitle(context))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_icon, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are always set by show; creating this fragment any other way fails here.
        val args = arguments!!
        val resID = args.getInt(EXTRA_RES_ID)
        val title = args.getString(EXTRA_TITLE)
        val iconTextView = view.findViewById<IconTextView>(R.id.icon_view)
        iconTextView.icon.setImageResource(resID)
        iconTextView.title.text = title

        // Falls back to DELAY_MS when the key is absent; show always writes it.
        val delay = args.getLong(EXTRA_DELAY_MS, DELAY_MS)
        // Auto-closes delay ms after the view is created, e.g. 1500 closes it 1.5 s later, also
        // once the app is in the background (its state saved), as show() commits.
        Handler().postDelayed( {this.dismissAllowingStateLoss()} , delay)
    }

    /**
     * Invoked when dialog is dismissed.
     */
    private var onDismissListener: ((DialogInterface) -> Unit)? = null
    fun setOnDismissListener(onDismissListener: ((DialogInterface) -> Unit)?) {
        this.onDismissListener = onDismissListener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling; a null listener means nobody is
        // notified.
        onDismissListener?.invoke(dialog)
    }

    override fun cancel() {
        // Cancelling is treated as dismissing, so it also reaches onDismissListener.
        dismiss()
    }
}
