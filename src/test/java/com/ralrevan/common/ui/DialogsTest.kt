package com.ralrevan.common.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private class Recorder : ElementDialog.DialogListener {
        val calls = mutableListOf<String>()
        override fun onPositiveAction(dialogName: String?) { calls += "positive $dialogName" }
        override fun onNegativeAction(dialogName: String?) { calls += "negative $dialogName" }
    }

    @Test
    fun simpleAlertShowsTitleAndButtonAndReportsTheTag() {
        SimpleAlertDialog.show(activity, "Title", null, "Go", "alert")
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("alert") as SimpleAlertDialog
        val recorder = Recorder()
        dialog.listener = recorder

        assertEquals("Title", dialog.title.text.toString())
        assertEquals(View.GONE, dialog.subtitle.visibility)
        assertEquals("Go", dialog.positiveAction.text.toString())
        dialog.positiveAction.performClick()
        assertEquals(listOf("positive alert"), recorder.calls)
    }
}
