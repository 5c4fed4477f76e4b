/*
 * Separates load failures of the WebView from errors that the consent page reports itself through
 * the bridge.
 */
package net.norrorel.sdk.common

/** The kinds of error that the consent web view reports. */
enum class CmpError {
    NETWORK_ERROR,
    CONSENT_LAYER_ERROR,
}
