/*
 * Helpers that log consent layer failures at error level with their stack trace, and compare a
 * URL's host with a domain, ignoring case.
 */
package core

import android.net.Uri
import android.util.Log

object CmpUtils {
    fun logException(e: Exception) {
        Log.e("CmpUtils", "Consent layer failed", e)
    }

    /** Whether the URL's host is the domain; false for a URL without a host. */
    fun isSameDomain(url: String, domain: String) = Uri.parse(url).host.equals(domain, ignoreCase = true)
}
