/*
 * Full-screen tutorial dialog whose content is a stacked info view with the negative button hidden
 * and a single positive button that dismisses the dialog. The dismiss and cancel overrides tell
 * the listener which way the dialog closed: onComplete after dismissal, onCancel after
 * cancellation. Window animations are switched off once the superclass has created the view.
 */
package com.ralrevan.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralrevan.common.ui.FullScreenDialog
import com.ralrevan.common.ui.StackedInfoView
import com.ralrevan.ui.face.R

abstract class FancyTutorialDialog : FullScreenDialog() {

    interface TutorialListener {
        fun onComplete()
        fun onCancel()
    }

    var listener: TutorialListener? = null

    lateinit var stackedView: StackedInfoView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)
        // This runs after super.onCreateView so the dialog and its window exist; the non-null
        // assertions throw if either is still null.
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogNoAnimation
        return result
    }

    override fun createContentView(inflater: LayoutInflater): View {
        val layout = inflater.inflate(R.layout.dialog_face_tutorial, null)
        stackedView = layout.findViewById(R.id.stacked_view)

        stackedView.negativeAction.visibility = View.GONE
        val positiveAction = stackedView.positiveAction
        positiveAction.text = getString(R.string.lets_go)
        // The button only dismisses; the completion callback comes from the dismiss override
        // below.
        positiveAction.setOnClickListener { dismiss() }

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.visibility = View.GONE
    }

    /**
     * The listener is notified only after the superclass has closed the dialog; a null listener
     * means no callback.
     */
    override fun dismiss() {
        super.dismiss()
        listener?.onComplete()
    }

    override fun cancel() {
        super.cancel()
        listener?.onCancel()
    }

}
