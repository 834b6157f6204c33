/*
 * Extension functions on UnityModule that pass messages both ways: one emits a named event with a
 * map payload to JavaScript through the device event emitter, the other turns a UnityEvent into a
 * UnitySendMessage call on the game manager.
 */
package com.telderex.holy_owly.modules.unityModule

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.telderex.holy_owly.modules.unityModule.unity.UnityEvent
import com.unity3d.player.UnityPlayer
import javax.annotation.Nullable

fun UnityModule.sendEventToRN(
    reactContext: ReactContext,
    eventName: String,
    @Nullable params: WritableMap
) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, params)
}

fun UnityModule.sendEventToUnity(
    event: UnityEvent
) {
    // A null event value is sent as an empty string.
    when(event) {
        is UnityEvent.GetMoonStatus -> UnityPlayer.UnitySendMessage(UnityModule.UNITY_GAME_MANAGER, event.message, (event.value ?: ""))
    }
}
