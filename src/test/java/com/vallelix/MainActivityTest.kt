/*
 * Runs MainActivity under Robolectric to check how the consent layer is wired. Each test launches
 * the activity and reaches the strategy's private WebView by reflection. It plays the page by
 * calling the registered bridge and then draining the main looper. Callback order is checked
 * through the events list, which the listeners assigned before each test fill. CmpCallbacks and
 * CmpUIConfig are singletons, so values a test assigns stay in place for the tests after it.
 */
package com.vallelix

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry
import callbacks.CmpCallbacks
import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.runtime.JSRuntimeFactory
import com.facebook.react.runtime.ReactHostDelegate
import com.facebook.react.runtime.ReactHostImpl
import com.vallelix.modules.AppStateModule
import core.UseCase
import layer.ConsentWebView
import net.norrorel.sdk.consentlayer.model.CmpUIConfig
import net.norrorel.sdk.consentlayer.ui.window.CmpFragmentWindowStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The cast expects the manifest's application class, whose onCreate has already started the
     * React host.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val url = "http://localhost/consent"
    /**
     * Starts empty in every test, because JUnit creates a new instance for each test method.
     */
    private val events = mutableListOf<String>()

    @Before
    fun listen() {
        // Each listener appends a label, so the assertions check the exact order and number of
        // callbacks, for example open then close gives ["open", "close"].
        CmpCallbacks.openListener = { events += "open" }
        CmpCallbacks.closeListener = { events += "close" }
        CmpCallbacks.notOpenActionListener = { events += "not opened" }
        CmpCallbacks.errorListener = { error, message -> events += "$error $message" }
    }

    /**
     * setup drives create, start, resume and visible, so onCreate has already loaded the page and
     * onResume has reported resume.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Reads the strategy's private consentView field; null means the strategy holds no view.
     */
    private fun view(activity: MainActivity) =
        CmpFragmentWindowStrategy::class.java.getDeclaredField("consentView").apply { isAccessible = true }
            .get(activity.strategy) as ConsentWebView?

    /** Plays the consent page, calling the interface that the view registered. */
    private fun page(view: ConsentWebView, call: ConsentWebView.PageBridge.() -> Unit) {
        (shadowOf(view).getJavascriptInterface(ConsentWebView.BRIDGE_NAME) as ConsentWebView.PageBridge).call()
        // Bridge calls only post to the main looper, so idling it runs the listener before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null here means no consent fragment is attached under the strategy's tag.
     */
    private fun consentFragment(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("CmpConsentLayerFragment")

    private fun dialogUrl() =
        ShadowDialog.getLatestDialog().run {
            assertTrue(isShowing)
            shadowOf(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ConsentWebView).lastLoadedUrl
        }

    @Test
    fun startsTheConsentLayerAndReportsState() {
        val controller = launch()
        assertEquals(url, shadowOf(view(controller.get())!!).lastLoadedUrl)
        assertEquals(R.id.consent_container, CmpUIConfig.fragmentContainerId)
        controller.pause()
        // Pausing the activity must reach the module singleton as the state string pause.
        assertEquals("pause", AppStateModule.getInstance()!!.getState())
    }

    @Test
    fun openRequestShowsTheFragmentOnce() {
        val activity = launch().get()
        val view = view(activity)!!
        page(view) { open() }
        // Opening twice checks that a repeated open request neither adds a second fragment nor
        // fires a second open callback.
        page(view) { open() }

        assertSame(view, consentFragment(activity)!!.view)
        // The fragment shows the very same WebView, placed inside the activity's consent
        // container.
        assertEquals(R.id.consent_container, (view.parent as ViewGroup).id)
        assertEquals(listOf("open"), events)
    }

    @Test
    fun closeRequestRemovesTheFragmentAndView() {
        val activity = launch().get()
        val view = view(activity)!!
        page(view) { open() }
        page(view) { close() }
        assertNull(consentFragment(activity))
        // Close must both detach the fragment and destroy the WebView.
        assertTrue(shadowOf(view).wasDestroyCalled())

        // A fresh page that was never opened asks to close, which reports not opened instead of
        // close.
        page(view(launch().get())!!) { close() }
        assertEquals(listOf("open", "close", "not opened"), events)
    }

    @Test
    fun errorsTearDownWithoutCloseCallback() {
        val activity = launch().get()
        val view = view(activity)!!
        page(view) { open() }
        // An error after open tears down as close does, but reports the error and no close.
        page(view) { error("bad consent") }
        assertNull(consentFragment(activity))
        assertTrue(shadowOf(view).wasDestroyCalled())

        val failing = view(launch().get())!!
        // Calls the WebView client directly to imitate a failed load on a fresh view. It reports
        // NETWORK_ERROR even though that page never opened.
        shadowOf(failing).webViewClient.onReceivedError(failing, -2, "host lookup failed", url)
        assertEquals(listOf("open", "CONSENT_LAYER_ERROR bad consent", "NETWORK_ERROR host lookup failed"), events)
    }

    @Test
    fun backStaysInsideTheConsentDomain() {
        val activity = launch().get()
        val view = view(activity)!!
        val history = shadowOf(view)
        history.pushEntryToHistory(url)
        history.pushEntryToHistory("http://localhost/consent/purposes")
        assertTrue(activity.strategy.onBackPressed())
        assertEquals(url, view.url)

        history.pushEntryToHistory("http://elsewhere.test/")
        history.pushEntryToHistory("http://elsewhere.test/more")
        activity.onBackPressed()
        // Now the previous entry's host is elsewhere.test, so the strategy declines. The WebView
        // stays on the last URL and the press finishes the activity.
        assertEquals("http://elsewhere.test/more", view.url)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fallbackWindowShowsWhenNoFragmentCan() {
        // A plain Activity is not a FragmentActivity; the test expects the strategy to show its
        // page in a dialog instead.
        val plain = Robolectric.buildActivity(Activity::class.java).setup().get()
        CmpFragmentWindowStrategy().open(plain, "http://localhost/plain", UseCase.NORMAL)
        assertEquals("http://localhost/plain", dialogUrl())

        val activity = launch().get()
        // A zero container id also falls back. The zero lingers in the singleton, though every
        // MainActivity launch sets the id again in onCreate.
        CmpUIConfig.fragmentContainerId = 0
        CmpFragmentWindowStrategy().open(activity, "http://localhost/no-container", UseCase.NORMAL)
        assertEquals("http://localhost/no-container", dialogUrl())
    }

    @Test
    fun lifecycleRemembersTheUrlAndDestroysTheView() {
        val controller = launch()
        val activity = controller.get()
        val view = view(activity)!!
        view.loadUrl("http://localhost/consent/vendors")
        val lifecycle = activity.lifecycle as LifecycleRegistry
        val observers = lifecycle.observerCount
        // Destroying the activity must destroy the view and remove exactly one lifecycle observer,
        // checked against the count taken before.
        controller.pause().stop().destroy()

        assertTrue(shadowOf(view).wasDestroyCalled())
        assertEquals(observers - 1, lifecycle.observerCount)
        // Showing the fragment on the destroyed activity falls back to a dialog that reopens the
        // last URL loaded, not the first one.
        activity.strategy.showFragment(activity)
        assertEquals("http://localhost/consent/vendors", dialogUrl())
    }

    @Test
    fun appStateReachesJsWhileListened() {
        // The module comes from the React host that MainApplication started.
        val module = AppStateModule.getInstance()!!
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        assertEquals("resume", module.getState())

        module.addListener("androidMainActivityState")
        // With one listener, resume and pause each emit, so two JS calls are recorded and the last
        // carries the pause state map.
        controller.start().resume().pause()
        val js = app.reactHost.jsReceived
        assertEquals(listOf("emit", "androidMainActivityState", mapOf("state" to "pause")), js.last())
        assertEquals(2, js.size)

        // With the only listener removed, resume emits nothing, yet getState still follows the
        // latest state.
        module.removeListeners(1)
        controller.resume()
        assertEquals(2, js.size)
        assertEquals("resume", module.getState())
    }

    @Test
    fun failedEmitIsSwallowed() {
        // No host serves this context, so the emit inside changeState fails. The state must still
        // be recorded and nothing may be thrown.
        val module = AppStateModule(ReactApplicationContext(app))
        module.addListener("androidMainActivityState")
        module.changeState("pause")
        assertEquals("pause", module.getState())
    }

    @Test
    fun instanceExceptionsGoToTheDelegate() {
        val failure = IllegalStateException("module failed")
        val failing =
            object : ReactPackage {
                override fun createNativeModules(reactContext: ReactApplicationContext) = throw failure
            }
        val loader = JSBundleLoader.createAssetLoader(app, "assets://index.android.bundle", true)
        val builder = ReactPackageTurboModuleManagerDelegate.Builder()
        val rethrowing = ReactHostDelegate.ReactHostDelegateBase("index", loader, JSRuntimeFactory(), builder, listOf(failing))
        // A delegate without a handler must rethrow the package's own exception from start.
        assertSame(failure, assertThrows(IllegalStateException::class.java) { ReactHostImpl(app, rethrowing).start() })

        val handled = mutableListOf<Exception>()
        val handling = ReactHostDelegate.ReactHostDelegateBase("index", loader, JSRuntimeFactory(), builder, listOf(failing)) { handled += it }
        // A delegate with a handler gets the exception and start returns normally.
        ReactHostImpl(app, handling).start()
        assertEquals(listOf(failure), handled)
    }
}
