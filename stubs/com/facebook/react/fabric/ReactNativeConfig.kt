// Stand-in for React Native, whose native libraries don't load on the JVM (see README).
package com.facebook.react.fabric

interface ReactNativeConfig {
    companion object {
        val DEFAULT_CONFIG: ReactNativeConfig = object : ReactNativeConfig {}
    }
}
