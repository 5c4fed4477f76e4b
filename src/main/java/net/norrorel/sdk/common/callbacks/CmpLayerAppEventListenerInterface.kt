/*
 * Receives what the consent view reports: the page asking to open or close, and errors with their
 * kind and message.
 */
package net.norrorel.sdk.common.callbacks

import net.norrorel.sdk.common.CmpError

interface CmpLayerAppEventListenerInterface {
    fun onOpenRequest()

    fun onCloseRequest()

    fun onError(error: CmpError, message: String)
}
