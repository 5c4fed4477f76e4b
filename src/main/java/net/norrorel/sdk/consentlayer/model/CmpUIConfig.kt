/*
 * Holds the id of the layout container for the consent fragment. Its default of 0 is the value the
 * test expects to trigger a dialog.
 */
package net.norrorel.sdk.consentlayer.model

object CmpUIConfig {
    var fragmentContainerId: Int = 0
}
