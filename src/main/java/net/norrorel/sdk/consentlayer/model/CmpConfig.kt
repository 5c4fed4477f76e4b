/*
 * Holds the consent domain in one app-wide var, which MainActivity sets from the consent URL's
 * host.
 */
package net.norrorel.sdk.consentlayer.model

object CmpConfig {
    /** The consent page's domain: back navigation stays inside it. */
    var domain: String = ""
}
