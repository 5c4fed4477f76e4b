/*
 * Keeps one app-wide listener per consent event in a singleton, so each assignment replaces the
 * one before. The window classes call the triggers, and a trigger whose listener is unset does
 * nothing and returns null.
 */
package callbacks

import net.norrorel.sdk.common.CmpError

/** The app's consent callbacks: each trigger calls the listener set for it, if any. */
object CmpCallbacks {
    var openListener: (() -> Unit)? = null
    var closeListener: (() -> Unit)? = null
    var notOpenActionListener: (() -> Unit)? = null
    var errorListener: ((CmpError, String) -> Unit)? = null

    fun triggerOpenCallback() = openListener?.invoke()

    fun triggerCloseCallback() = closeListener?.invoke()

    fun triggerNotOpenActionCallback() = notOpenActionListener?.invoke()

    fun triggerErrorCallback(error: CmpError, message: String) = errorListener?.invoke(error, message)
}
