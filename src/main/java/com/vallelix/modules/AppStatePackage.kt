/*
 * Registers the state module with React: the host calls createNativeModules with its context and
 * gets back one module built by AppStateModule.create.
 */
package com.vallelix.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class AppStatePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(AppStateModule.create(reactContext))
    }
}
