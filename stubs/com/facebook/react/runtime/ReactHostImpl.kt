// Stand-in for React Native, whose native libraries don't load on the JVM (see README).
package com.facebook.react.runtime

import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext

open class JSRuntimeFactory

interface BindingsInstaller

class ReactHostImpl(
    private val context: Context,
    private val delegate: ReactHostDelegate,
) {
    /** The JS side, run by no engine: each call it received, as the JS method's name and arguments. */
    val jsReceived = mutableListOf<List<Any?>>()

    /**
     * Runs at once and returns nothing, while React Native's start works asynchronously and
     * returns a task.
     */
    fun start() {
        val reactContext = ReactApplicationContext(context)
        reactContext.jsReceived = jsReceived
        try {
            delegate.reactPackages.forEach { it.createNativeModules(reactContext) }
        } catch (e: Exception) {
            delegate.handleInstanceException(e)
        }
    }
}
