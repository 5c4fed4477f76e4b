// Stand-in for React Native, whose native libraries don't load on the JVM (see README).
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

class ReactPackageTurboModuleManagerDelegate {
    class Builder
}
