// Stand-in for React Native, whose native libraries don't load on the JVM (see README).
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import java.lang.reflect.Proxy

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

annotation class ReactMethod(val isBlockingSynchronousMethod: Boolean = false)

class WritableMap : HashMap<String, Any?>() {
    fun putString(key: String, value: String?) = put(key, value)
}

object Arguments {
    fun createMap() = WritableMap()
}

class JSBundleLoader(val sourceUrl: String) {
    companion object {
        fun createAssetLoader(context: Context, assetUrl: String, loadSynchronously: Boolean) = JSBundleLoader(assetUrl)
    }
}

open class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    /** The JS side of the host that serves this context, if any. */
    internal var jsReceived: MutableList<List<Any?>>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T> getJSModule(jsInterface: Class<T>): T {
        val received = jsReceived ?: throw IllegalStateException("No React instance serves this context")
        // React Native sends these calls to the JS engine; this one only records the method name
        // and its arguments in jsReceived and returns null.
        return Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            received.add(listOf(method.name) + args.orEmpty())
            null
        } as T
    }
}
