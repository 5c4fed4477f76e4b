/*
 * Writes warnings to the Android log under the CmpLogger tag and holds no state.
 */
package core

import android.util.Log

object CmpLogger {
    fun warn(message: String) {
        Log.w("CmpLogger", message)
    }
}
