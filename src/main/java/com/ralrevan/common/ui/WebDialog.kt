/*
 * Shows a full-screen dialog that loads a URL from its arguments into a WebView and records
 * whether that load failed. show() stores the URL and title as arguments, and createContentView
 * reads the URL, starts loading and wires the OK button to dismiss. onViewCreated sets the toolbar
 * title from the arguments and makes its navigation icon dismiss as well. Page callbacks update
 * loadingFailed and call onPageLoaded, which subclasses can override to react once loading ends.
 * Implementing DialogInterface lets this fragment be passed where a dialog handle is expected,
 * with cancel() routed to dismiss.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.ralrevan.ui.face.R

open class WebDialog : FullScreenDialog(), DialogInterface {

    lateinit var progress: ProgressBar
    lateinit var positiveButton: Button
    lateinit var negativeButton: Button
    /**
     * Starts true so the page counts as failed until a load starts; either error callback sets it
     * again, and onPageFinished keeps what the load left.
     */
    var loadingFailed: Boolean = true

    /**
     * Called from onPageFinished whether or not an error was reported, so the progress bar
     * disappears in both cases.
     */
    open fun onPageLoaded() {
        progress.visibility = View.GONE
    }

    override fun createContentView(inflater: LayoutInflater): View {

        val view = inflater.inflate(R.layout.web_dialog, null)
        progress = view.findViewById(R.id.progress)

        val webView = view.findViewById<WebView>(R.id.webview)
        val url = arguments!!.getString(EXTRA_WEBVIEW_URL)

        webView.loadUrl(url)
        webView.webViewClient = object : WebViewClient() {
            // Each new page start clears the flag, so a failure from a previous navigation does
            // not carry over.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loadingFailed = false
            }

            override fun onPageFinished(view: WebView, url: String) {
                onPageLoaded()
            }

            // Both error callbacks fire for subresources too, so one failed image or script marks
            // the whole page as failed.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                loadingFailed = true
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                loadingFailed = true
            }
        }

        // Only the positive button gets a text and listener here; the negative button is just
        // looked up.
        negativeButton = view.findViewById(R.id.negative_action)
        positiveButton = view.findViewById(R.id.positive_action)
        positiveButton.text = getString(R.string.button_ok)
        positiveButton.setOnClickListener { dismiss() }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.title = arguments!!.getString(EXTRA_DIALOG_TITLE)
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    /**
     * Routes DialogInterface cancellation through the fragment's dismiss so both paths close it
     * the same way.
     */
    override fun cancel() = dismiss()

    companion object {
        const val EXTRA_WEBVIEW_URL =
            "com.ralrevan.EXTRA_WEBVIEW_URL"
        const val EXTRA_DIALOG_TITLE =
            "com.ralrevan.EXTRA_DIALOG_TITLE"

        // DialogFragment.show commits normally, so calling this after the activity has saved its
        // state throws.
        fun show(context: FragmentActivity, webviewUrl: String, title: String) {
            val fm = context.supportFragmentManager
            WebDialog().let {
                Bundle().apply {
                    putString(EXTRA_WEBVIEW_URL, webviewUrl)
                    putString(EXTRA_DIALOG_TITLE, title)
                    // The arguments must be attached before show so createContentView and
                    // onViewCreated can read them.
                    it.arguments = this
                }
                it
            }.let {
                it.show(fm, "web_dialog")
            }
        }
    }
}
