/*
 * Keeps a lifecycle state string and sends each change to JavaScript as an
 * androidMainActivityState event, but only while JS has registered listeners. JS reads the latest
 * value synchronously with getState, and native code reaches the module through the static
 * instance stored by create.
 */
package com.vallelix.modules

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class AppStateModule(private var reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Raised by addListener and lowered by removeListeners with no clamping; at zero or below,
     * changeState stores the state but emits nothing.
     */
    private var listenerCount = 0
    private var currentState = "resume"

    override fun getName(): String {
        return "AppStateAndroid"
    }

    @ReactMethod
    fun addListener(eventName: String) {
        listenerCount += 1
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        listenerCount -= count
    }

    /**
     * The state is stored before the listener check, so getState returns it even when no event was
     * sent.
     */
    fun changeState(state: String) {
        currentState = state;
        if (listenerCount > 0) {
            val map = Arguments.createMap()
            map.putString("state", state)
            try {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit("androidMainActivityState", map);
            } catch (e: Exception) {
                // Emit failures are only printed, so changeState does not throw to its caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * JS receives the string directly instead of a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getState(): String? {
        return currentState;
    }

    companion object {
        private var instance: AppStateModule? = null

        @Synchronized
        fun create(reactApplicationContext: ReactApplicationContext): AppStateModule {
            // Each call replaces the stored module, so getInstance returns the one from the most
            // recent create.
            instance = AppStateModule(reactApplicationContext)
            return instance as AppStateModule
        }

        @Synchronized
        fun getInstance(): AppStateModule? {
            return instance
        }
    }
}
