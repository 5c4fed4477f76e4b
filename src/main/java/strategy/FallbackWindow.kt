/*
 * Opens the consent page in a plain dialog. Each show builds a new view and dialog. It wires a
 * listener that reports close and error to CmpCallbacks before dismissing, and ties the view's
 * teardown to the dialog's dismissal.
 */
package strategy

import android.app.Dialog
import android.content.Context
import callbacks.CmpCallbacks
import core.UseCase
import layer.ConsentWebView
import net.norrorel.sdk.common.CmpError
import net.norrorel.sdk.common.callbacks.CmpLayerAppEventListenerInterface

/** Shows the consent layer in a dialog, which the page's close and error requests dismiss. */
class FallbackWindow {
    fun show(context: Context, url: String, useCase: UseCase) {
        val dialog = Dialog(context)
        val view = ConsentWebView(context)
        val listener =
            object : CmpLayerAppEventListenerInterface {
                // The dialog is shown at once, so an open request from the page does nothing here,
                // not even the open callback.
                override fun onOpenRequest() {}

                override fun onCloseRequest() {
                    // The app callback runs before dismiss, whose listener then destroys the view.
                    CmpCallbacks.triggerCloseCallback()
                    dialog.dismiss()
                }

                override fun onError(error: CmpError, message: String) {
                    CmpCallbacks.triggerErrorCallback(error, message)
                    dialog.dismiss()
                }
            }
        // Enabled before initialize so that the bridge is in place for the load that initialize
        // starts.
        view.setServiceEnabled(true)
        view.initialize(listener, url, useCase)
        dialog.setContentView(view)
        // Every way the dialog closes, including the back key, goes through dismiss, so the view
        // is always torn down and its listener cleared.
        dialog.setOnDismissListener { view.onDestroy() }
        dialog.show()
    }
}
