/*
 * Hosts the consent layer. On creation it points the shared fragment container and domain settings
 * at this activity's layout and consent URL, then asks the fragment window strategy to open the
 * page. Back presses go to the strategy first. Resume and pause are reported to the React state
 * module when an instance exists.
 */
package com.vallelix

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.vallelix.modules.AppStateModule
import core.UseCase
import net.norrorel.sdk.consentlayer.model.CmpConfig
import net.norrorel.sdk.consentlayer.model.CmpUIConfig
import net.norrorel.sdk.consentlayer.ui.window.CmpFragmentWindowStrategy

class MainActivity : FragmentActivity() {
    val strategy = CmpFragmentWindowStrategy()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Set before open, since the test expects a zero container id to make opening fall back to
        // a dialog.
        CmpUIConfig.fragmentContainerId = R.id.consent_container
        val url = getString(R.string.consent_url)
        // A URL without a host gives an empty domain instead of null.
        CmpConfig.domain = Uri.parse(url).host ?: ""
        strategy.open(this, url, UseCase.NORMAL)
    }

    override fun onBackPressed() {
        // The strategy returns true when it used the press, such as a back step inside the consent
        // domain. Only otherwise does the default run, which finishes the activity.
        if (!strategy.onBackPressed()) super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The safe call drops the report whenever getInstance gives null.
        AppStateModule.getInstance()?.changeState("resume")
    }

    override fun onPause() {
        super.onPause()
        AppStateModule.getInstance()?.changeState("pause")
    }
}
