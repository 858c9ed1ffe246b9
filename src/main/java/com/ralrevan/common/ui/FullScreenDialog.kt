/*
 * Base class for full-screen dialogs. A style set in onCreate and a MATCH_PARENT window in onStart
 * make it cover the screen. The subclass's content sits below a toolbar whose close icon dismisses
 * the dialog. The back key calls cancel(), which does nothing here, so a subclass can override it
 * to react.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.ralrevan.ui.face.R

abstract class FullScreenDialog: DialogFragment(), DialogInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so it belongs in onCreate rather than
        // onStart.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    cancel()
                }
            }
            // The event is not consumed, so default back handling still applies and the dialog
            // closes after cancel() runs if it is cancelable.
            false
        }
    }

    lateinit var contentHolder: ViewGroup
    lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog!!.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.attributes.windowAnimations = R.style.DialogAnimation
        val rootView = inflater.inflate(R.layout.dialog_fullscreen, container)
        contentHolder = rootView.findViewById(R.id.content)
        contentHolder.addView(createContentView(inflater))
        toolbar = rootView.findViewById(R.id.toolbar)
        return rootView
    }

    abstract fun createContentView(inflater: LayoutInflater): View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    override fun cancel() {

    }

}
