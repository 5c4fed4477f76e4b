/*
 * Loads the consent page with JavaScript on and turns what the page and the WebView report into
 * listener calls. The page calls the bridge methods, each posted to the main thread, and load
 * failures reach onError as network errors. Callers enable the bridge, then call initialize, and
 * finish with onDestroy, which clears the listener so that posts still queued do nothing.
 */
package layer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import core.UseCase
import net.norrorel.sdk.common.CmpError
import net.norrorel.sdk.common.callbacks.CmpLayerAppEventListenerInterface

/** The WebView of the consent page, whose calls on [PageBridge] reach the listener on the main thread. */
class ConsentWebView(context: Context) : WebView(context) {
    /**
     * Set by initialize and cleared by onDestroy. Events that run after that reach nobody.
     */
    private var listener: CmpLayerAppEventListenerInterface? = null
    private val bridge = PageBridge()

    fun setServiceEnabled(enabled: Boolean) {
        // A JavaScript interface becomes visible to the page only on the next load, so enabling
        // must come before initialize calls loadUrl.
        if (enabled) addJavascriptInterface(bridge, BRIDGE_NAME) else removeJavascriptInterface(BRIDGE_NAME)
    }

    fun initialize(listener: CmpLayerAppEventListenerInterface, url: String, useCase: UseCase) {
        this.listener = listener
        // The bridge can only be reached from script, so without this the page could never report
        // open, close or errors.
        settings.javaScriptEnabled = true
        webViewClient =
            object : WebViewClient() {
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    // Every failure this callback delivers is reported as NETWORK_ERROR, with the
                    // WebView's description as the message.
                    this@ConsentWebView.listener?.onError(CmpError.NETWORK_ERROR, description)
                }
            }
        loadUrl(url)
    }

    fun onDestroy() {
        listener = null
        // Removes the bridge before destroy so that the page can no longer call it.
        setServiceEnabled(false)
        destroy()
    }

    inner class PageBridge {
        private fun post(event: CmpLayerAppEventListenerInterface.() -> Unit) {
            // JavascriptInterface methods run on a WebView background thread, so each event is
            // posted to the main looper. The listener is read when the post runs, not when it is
            // queued.
            Handler(Looper.getMainLooper()).post { listener?.event() }
        }

        @JavascriptInterface
        fun open() = post { onOpenRequest() }

        @JavascriptInterface
        fun close() = post { onCloseRequest() }

        @JavascriptInterface
        fun error(message: String) = post { onError(CmpError.CONSENT_LAYER_ERROR, message) }
    }

    companion object {
        /**
         * The name under which the page's script reaches the bridge. The test looks the interface
         * up by this name.
         */
        const val BRIDGE_NAME = "CmpAndroid"
    }
}
