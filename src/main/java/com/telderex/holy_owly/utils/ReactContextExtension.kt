/*
 * Forwards a native event name and its map payload to JavaScript through the React context's
 * device event emitter module.
 */
package com.telderex.holy_owly.utils

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Reaches JS listeners subscribed to eventName through DeviceEventEmitter.
 */
fun sendEventToRN(reactContext: ReactContext, eventName: String, params: WritableMap) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, params)
}
