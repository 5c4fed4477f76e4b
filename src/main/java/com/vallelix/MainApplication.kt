/*
 * Starts the React host when the process starts. Its delegate loads the index script bundled in
 * assets and registers only AppStatePackage, which supplies the state module that MainActivity
 * reports to.
 */
package com.vallelix

import android.app.Application
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.runtime.JSRuntimeFactory
import com.facebook.react.runtime.ReactHostDelegate
import com.facebook.react.runtime.ReactHostImpl
import com.vallelix.modules.AppStatePackage

class MainApplication : Application() {
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException. The
     * test reads the host's recorded JS calls through it.
     */
    lateinit var reactHost: ReactHostImpl

    override fun onCreate() {
        super.onCreate()
        val delegate =
            ReactHostDelegate.ReactHostDelegateBase(
                jsMainModulePath = "index",
                jsBundleLoader = JSBundleLoader.createAssetLoader(this, "assets://index.android.bundle", true),
                jsRuntimeFactory = JSRuntimeFactory(),
                turboModuleManagerDelegateBuilder = ReactPackageTurboModuleManagerDelegate.Builder(),
                reactPackages = listOf(AppStatePackage()),
            )
        reactHost = ReactHostImpl(this, delegate)
        reactHost.start()
    }
}
