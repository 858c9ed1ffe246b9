/*
 * Single-step tutorial dialog: inflates the selfie layout into the stacked view's upper container,
 * plays the selfie icon animation with no delay and sets the message text, after the base dialog
 * has built its views.
 */
package com.ralrevan.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.ralrevan.common.ui.IconTextView
import com.ralrevan.ui.face.R

class SelfieTutorial : FancyTutorialDialog() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        with(stackedView) {

            val layout =
                LayoutInflater.from(activity!!).inflate(R.layout.content_selfie, null)

            layout.findViewById<IconTextView>(R.id.selfie_icon)
                .playAnimationDelayed(R.raw.ic_selfie, 0)

            upperContainer.addView(
                layout
            )
            content.text = getString(R.string.selfie_message)
        }

    }
}
