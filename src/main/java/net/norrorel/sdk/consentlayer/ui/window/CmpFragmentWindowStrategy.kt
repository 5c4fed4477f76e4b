package net.norrorel.sdk.consentlayer.ui.window

import callbacks.CmpCallbacks
import core.CmpLogger
import core.CmpUtils
import core.UseCase
import layer.ConsentLayerFragment
import layer.ConsentWebView
import strategy.FallbackWindow
import strategy.WindowStrategy
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import net.norrorel.sdk.common.CmpError
import net.norrorel.sdk.common.callbacks.CmpLayerAppEventListenerInterface
import net.norrorel.sdk.consentlayer.model.CmpConfig
import net.norrorel.sdk.consentlayer.model.CmpUIConfig

/**
 * Strategy that shows the consent WebView in a fragment.
 *
 * - `showFragment` displays the consent layer fragment.
 * - `dismissFragment` removes the fragment.
 * - `onCloseRequested` triggers close callbacks.
 */
class CmpFragmentWindowStrategy : WindowStrategy {
    private var consentView: ConsentWebView? = null
    private var lastUrl: String? = null
    private var useCase: UseCase? = null
    private var fragment: Fragment? = null

    // Remembers the current URL on stop and cleans up the WebView when the activity is destroyed
    private val lifecycleObserver =
        object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                // Kept so showFragment can hand the fallback window a URL if the fragment cannot
                // be shown.
                lastUrl = consentView?.url
            }

            override fun onDestroy(owner: LifecycleOwner) {
                destroyView()
                // Detaches after cleanup; openConsentView registers the observer again on the next
                // open.
                owner.lifecycle.removeObserver(this)
            }
        }

    /**
     * Removes the WebView from its parent and destroys it.
     */
    private fun destroyView() {
        // Every step tolerates a null consentView, so a second call does nothing.
        val parent = consentView?.parent as? ViewGroup
        parent?.removeView(consentView)
        consentView?.onDestroy()
        consentView = null
    }

    /**
     * Creates an app event listener that connects WebView events to the fragment strategy.
     */
    private fun createAppEventListener(
        activity: FragmentActivity,
        useCase: UseCase,
    ): AppEventListener = AppEventListener(activity, useCase, this)

    /**
     * Opens the fallback window if the fragment strategy fails.
     */
    private fun openFallbackWindow(
        context: Context,
        url: String,
        useCase: UseCase,
    ) {
        FallbackWindow().show(context, url, useCase)
    }

    /**
     * Creates the WebView and registers the lifecycle observer.
     */
    private fun openConsentView(
        context: Context,
        url: String,
        useCase: UseCase,
    ) {
        // open has already checked the context type, so this cast holds.
        val activity = context as FragmentActivity

        dismissFragment()
        consentView =
            ConsentWebView(context).also { consentWebView ->
                consentWebView.setServiceEnabled(true)
                // The view is only created and loaded here; the fragment appears later, when the
                // listener's onOpenRequest calls showFragment.
                consentWebView.initialize(createAppEventListener(activity, useCase), url, useCase)
            }

        activity.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Shows the consent layer fragment.
     *
     * Falls back to the fallback window if anything fails.
     */
    fun showFragment(activity: FragmentActivity) {
        try {
            // The !! throws if no view exists or it was destroyed; the catch then opens the
            // fallback window with the remembered URL and use case.
            fragment = ConsentLayerFragment.create(consentView!!)

            val fragmentManager = activity.supportFragmentManager

            fragmentManager
                .beginTransaction()
                .replace(CmpUIConfig.fragmentContainerId, fragment as ConsentLayerFragment, "CmpConsentLayerFragment")
                .commit()
        } catch (e: Exception) {
            CmpLogger.warn("Error showing fragment: ${e.message}")
            openFallbackWindow(activity, lastUrl ?: "", useCase ?: UseCase.NORMAL)
        }
    }

    /**
     * Opens the consent flow using fragment strategy.
     *
     * If fragment support is not available (wrong container ID or wrong context type),
     * falls back to the fallback window.
     */
    override fun open(
        context: Context,
        url: String,
        useCase: UseCase,
    ) {
        try {
            // Check if fragment strategy is available
            if (context !is FragmentActivity) {
                CmpLogger.warn("Context must be FragmentActivity for Fragment strategy")
                openFallbackWindow(context, url, useCase)
                return
            }

            // Non-positive IDs are treated as invalid and sent to the fallback window.
            if (CmpUIConfig.fragmentContainerId <= 0) {
                CmpLogger.warn("Invalid container ID for Fragment strategy")
                openFallbackWindow(context, url, useCase)
                return
            }

            lastUrl = url
            this.useCase = useCase

            openConsentView(context, url, useCase)
        } catch (e: RuntimeException) {
            CmpUtils.logException(e)
        }
    }

    /**
     * Removes the fragment from the activity and then cleans up the WebView.
     */
    fun dismissFragment() {
        fragment?.let { currentFragment ->
            val activity = currentFragment.context as? FragmentActivity
            val fragmentManager = activity?.supportFragmentManager

            // Ensure fragment manager is available before committing
            if (fragmentManager != null && !fragmentManager.isStateSaved) {
                fragmentManager
                    .beginTransaction()
                    .remove(currentFragment)
                    .commit()
            }
        }

        destroyView()

        fragment = null
    }

    /**
     * Triggers close callbacks and dismisses the fragment/UI.
     */
    fun onCloseRequested() {
        // Checked before dismissFragment, which clears fragment.
        if (fragment != null) {
            CmpCallbacks.triggerCloseCallback() // Fragment open
        } else {
            CmpCallbacks.triggerNotOpenActionCallback() // Fragment not open
        }
        dismissFragment()
    }

    /**
     * Handles back navigation inside the consent WebView.
     *
     * @return true if the event was handled (e.g. WebView back navigation), false otherwise.
     */
    override fun onBackPressed(): Boolean {
        val view = consentView

        // Back navigation is consumed only within the configured domain; false lets the host
        // handle back.
        return if (view?.canGoBack() == true && CmpUtils.isSameDomain(view.url.toString(), CmpConfig.domain)) {
            view.goBack()
            true
        } else {
            false
        }
    }

    /**
     * Listens to WebView app events and forwards them to the fragment strategy and callbacks.
     */
    class AppEventListener(
        private val activity: FragmentActivity,
        private val useCase: UseCase,
        private val strategy: CmpFragmentWindowStrategy,
    ) : CmpLayerAppEventListenerInterface {
        override fun onCloseRequest() {
            strategy.onCloseRequested()
        }

        override fun onOpenRequest() {
            // Skips fragment transactions on a finishing or destroyed activity.
            if (activity.isFinishing || activity.isDestroyed) return

            // Repeated open requests must not add a second fragment or fire the open callback
            // again.
            if (activity.supportFragmentManager.findFragmentByTag("CmpConsentLayerFragment") != null) {
                return
            }

            if (useCase == UseCase.NORMAL) {
                CmpCallbacks.triggerOpenCallback() // Fragment open
            }

            strategy.showFragment(activity)
        }

        override fun onError(
            error: CmpError,
            message: String,
        ) {
            CmpCallbacks.triggerErrorCallback(error, message)
            CmpLogger.warn(error.toString())

            // Errors also tear down the fragment and WebView, with no close callback.
            strategy.dismissFragment()
        }
    }
}
