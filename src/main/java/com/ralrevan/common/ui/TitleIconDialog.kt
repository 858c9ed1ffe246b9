/*
 * Shows a dialog built on ElementDialog whose content is a Lottie animation, with a title and a
 * single confirm button. show() packs the raw animation resource, title and button text into the
 * fragment arguments and adds the fragment to the activity. onViewCreated reads those arguments
 * back, fills the title and positive button, hides the subtitle and negative action, then
 * schedules the animation. The lottie field is set in createContentView and must be set before
 * playAnimationDelayed reads it.
 */
package com.ralrevan.common.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.RawRes
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView

class TitleIconDialog : ElementDialog() {

    lateinit var lottie: LottieAnimationView

    override fun createContentView(inflater: LayoutInflater): View {
        lottie = LottieAnimationView(context)
        return lottie
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The double-bang throws if the dialog was created without arguments, which only show()
        // supplies.
        val titleText = arguments!!.getString(EXTRA_DIALOG_TITLE)
        val buttonText = arguments!!.getString(EXTRA_BUTTON_TEXT)

        title.text = titleText
        positiveAction.text = buttonText

        subtitle.visibility = View.GONE
        negativeAction.visibility = View.GONE

        playAnimationDelayed()
    }

    // Starts the animation [delay] ms after the view is first about to be drawn.
    fun playAnimationDelayed(delay: Long = 500L) {
        lottie.apply {
            setAnimation(arguments!!.getInt(EXTRA_ICON))
            viewTreeObserver.apply {

                // The listener removes itself on its first call, so the delay is counted once,
                // from the first frame about to be drawn, not from every redraw.
                this.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        Handler().postDelayed(
                            {
                                lottie.playAnimation()
                            },
                            delay
                        )
                        // A captured ViewTreeObserver stops being alive when the view is attached
                        // to a window, and removing from a dead one throws, so the view's current
                        // observer is used instead.
                        if (this@apply.isAlive)
                            this@apply.removeOnPreDrawListener(this)
                        else
                            lottie.viewTreeObserver.removeOnPreDrawListener(this)
                        // Returning true lets the pending draw go ahead.
                        return true
                    }
                })
            }
        }
    }

    companion object {
        private const val EXTRA_ICON = "com.ralrevan.EXTRA_ICON"
        private const val EXTRA_DIALOG_TITLE = "com.ralrevan.EXTRA_DIALOG_TITLE"
        private const val EXTRA_BUTTON_TEXT = "com.ralrevan.EXTRA_BUTTON_TEXT"

        @JvmStatic
        fun show(
            context: FragmentActivity,
            @RawRes rawRes: Int,
            title: String,
            buttonText: String,
            tag: String,
            closeOnBack: Boolean = true
        ): TitleIconDialog {
            val dialog = TitleIconDialog()
            val bundle = Bundle()
            bundle.putInt(EXTRA_ICON, rawRes)
            bundle.putString(EXTRA_DIALOG_TITLE, title)
            bundle.putString(EXTRA_BUTTON_TEXT, buttonText)
            dialog.arguments = bundle
            // With false, back presses and outside touches do not dismiss the dialog.
            dialog.isCancelable = closeOnBack
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state, at the cost of the transaction being lost if that state is restored.
            context.supportFragmentManager.beginTransaction()
                .add(dialog, tag)
                .commitAllowingStateLoss()
            // The commit runs asynchronously, so the returned dialog has no view yet.
            return dialog
        }
    }
}
