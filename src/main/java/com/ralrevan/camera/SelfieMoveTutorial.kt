/*
 * Tutorial dialog that inflates a selfie-and-move layout into the stacked view's upper container.
 * It starts the selfie icon animation at once and the move icon 800 ms later, then sets the
 * message text. activity!! throws if the fragment is detached.
 */
package com.ralrevan.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.ralrevan.common.ui.IconTextView
import com.ralrevan.ui.face.R

open class SelfieMoveTutorial : FancyTutorialDialog() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        with(stackedView) {

            val layout = LayoutInflater.from(activity!!).inflate(R.layout.content_selfie_move, null)

            layout.findViewById<IconTextView>(R.id.selfie_icon)
                .playAnimationDelayed(R.raw.ic_selfie, 0)
            // Delayed so the two icon animations play one after the other rather than together.
            layout.findViewById<IconTextView>(R.id.move_icon)
                .playAnimationDelayed(R.raw.ic_move, 800)

            upperContainer.addView(
                layout
            )

            content.text = getString(R.string.selfie_move_message)
        }

    }
}
