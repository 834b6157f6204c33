/*
 * Bridges a React Native screen and an embedded Unity player in both directions. Unity calls the
 * static companion functions, and each one forwards to the live module `instance`, which emits a
 * named event with a map payload to JavaScript through `sendEventToRN`. JavaScript calls the
 * `@ReactMethod`s to mount the Unity fragment or to push moon JSON into Unity through
 * `sendEventToUnity`. The only shared state is `instance`, set when the module is constructed. Any
 * Unity callback that arrives before then is logged and then dropped.
 */
package com.telderex.holy_owly.modules.unityModule

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.telderex.holy_owly.HolyOwlyMainActivity
import com.telderex.holy_owly.modules.unityModule.unity.UnityEvent
import com.telderex.holy_owly.mountUnityPlayerFragment
import com.telderex.holy_owly.unmountUnityPlayer
import com.unity3d.player.UnityPlayer

class UnityModule(context: ReactApplicationContext?) : ReactContextBaseJavaModule(context) {
  init {
    instance = this
  }

  /**
   * Whatever `UnityModuleEvent.valuesToMap()` builds is exposed to JavaScript as this module's
   * constants. JS listeners can then subscribe using the same event strings that the send methods
   * take from `UnityModuleEvent`.
   */
  override fun getConstants(): Map<String, Any?> {
    return UnityModuleEvent.valuesToMap()
  }

  companion object {
    /**
     * This stays null until a module is constructed, and each later construction overwrites it.
     * Every companion entry point reaches the module through `?.`, so a call made while it is null
     * does nothing beyond its log line.
     */
    var instance: UnityModule? = null

    @JvmStatic
    fun unityIsLaunched() {
      Log.i("Unity", "unityIsLaunched")
      instance?.sendEventOnIsUnityLaunched()
    }

    @JvmStatic
    fun closeUnityScene() {
      Log.i("Unity", "unity scene is close")
      // This requires Unity's current activity to be a `HolyOwlyMainActivity`. Any other activity,
      // or null, makes the cast throw before any event is sent.
      val activity = UnityPlayer.currentActivity as HolyOwlyMainActivity
      // The close event and the unmount are queued as two separate UI-thread tasks in this order.
      // JavaScript therefore receives `OnUnityClosed` before the player is torn down. When already
      // on the UI thread, `runOnUiThread` runs each block immediately, so the order still holds.
      activity.runOnUiThread {
        instance?.sendUnityClose()
      }
      activity.runOnUiThread {
        activity.unmountUnityPlayer()
      }
    }

    @JvmStatic
    fun getMoonData(){
      Log.i("Unity", "unity is asking moon data")
      val activity = UnityPlayer.currentActivity as HolyOwlyMainActivity
      activity.runOnUiThread {
        instance?.sendGetMoonData()
      }
    }

    @JvmStatic
    fun closeUnitySceneAnGoToMissions() {
      Log.i("Native", "unity scene is close closeUnitySceneAnGoToExercise")
      // The same activity precondition applies as in `closeUnityScene`. The three blocks run in
      // sequence: `GoToMissions` first, then `OnUnityClosed`, then the unmount.
      val activity = UnityPlayer.currentActivity as HolyOwlyMainActivity
      activity.runOnUiThread {
        instance?.sendGoToMissions()
      }
      activity.runOnUiThread {
        instance?.sendUnityClose()
      }
      activity.runOnUiThread {
        activity.unmountUnityPlayer()
      }
    }

    @JvmStatic
    fun updateWashMoon(message: String) {
      Log.i("Unity", "[UnityManager]: unity scene want to update wash moon with data $message routing to RN")
      // Unlike the close and moon-data callbacks, the update callbacks emit on whatever thread
      // Unity calls from, with no hop to the UI thread.
      instance?.sendUpdateWashMoon(message)
    }

    @JvmStatic
    fun updatePetMoon(message: String) {
      Log.i("Unity", "[UnityManager]: unity scene want to update pet moon with data $message routing to RN")
      instance?.sendUpdatePetMoon(message)
    }

    @JvmStatic
    fun updateFeedMoon(message: String) {
      Log.i("Unity", "[UnityManager]: unity scene want to update feed moon with data $message routing to RN")
      instance?.sendUpdateFeedMoon(message)
    }

    @JvmStatic
    fun updateTutoMoon(message: String) {
      Log.i("Unity", "[UnityManager]: unity scene want to update tuto moon with data $message routing to RN")
      instance?.sendUpdateTutoMoon(message)
    }

    @JvmStatic
    fun updateAccessoriesMoon(message: String) {
      Log.i("Unity", "[UnityManager]: unity scene want to update accessories moon with data $message routing to RN")
      instance?.sendUpdateAccessoriesMoon(message)
    }

    @JvmStatic
    fun updateColorMoon(message: String) {
      Log.i("Unity", "[UnityManager]: unity scene want to update color moon with data $message routing to RN")
      instance?.sendUpdateColorMoon(message)
    }

    @JvmStatic
    fun updateColorsAvailableMoon(message: String) {
      Log.i("Unity", "[UnityManager]: unity scene want to update colors available moon with data $message routing to RN")
      instance?.sendUpdateColorsAvailableMoon(message)
    }

    const val MODULE_NAME = "UnityModule"

    const val UNITY_GAME_MANAGER = "GameManager"

  }

  /**
   * The lifecycle events (launched, missions, moon-data request, closed) all send an empty map, so
   * the event name alone is the signal.
   */
  fun sendEventOnIsUnityLaunched() {
    Log.i("ReactModule", "[UnityManager]: unity is launched")

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.OnIsUnityLaunched.value
    val eventData = Arguments.createMap()
    sendEventToRN(context, eventName, eventData)
  }

  fun sendGoToMissions() {
    val context = reactApplicationContext
    val eventName = UnityModuleEvent.GoToMissions.value
    val eventData = Arguments.createMap()
    sendEventToRN(context, eventName, eventData)
  }

  fun sendGetMoonData() {
    val context = reactApplicationContext
    val eventName = UnityModuleEvent.GetMoonData.value
    val eventData = Arguments.createMap()
    sendEventToRN(context, eventName, eventData)
  }

  fun sendUnityClose() {
    val context = reactApplicationContext
    val eventName = UnityModuleEvent.OnUnityClosed.value
    val eventData = Arguments.createMap()
    sendEventToRN(context, eventName, eventData)
  }

  /**
   * The Unity string is forwarded unparsed under the key `"message"`. Each update method differs
   * only in its log text and event name, so JavaScript must decode the payload itself.
   */
  fun sendUpdateWashMoon(message: String) {
    Log.i("ReactModule", "[UnityManager]: unity scene want to update wash moon with data $message routing to RN")
    val eventData = Arguments.createMap()
    eventData.putString("message", message)

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.UpdateWashMoon.value
    sendEventToRN(context, eventName, eventData)
  }

  fun sendUpdatePetMoon(message: String) {
    Log.i("ReactModule", "[UnityManager]: unity scene want to update pet moon with data $message routing to RN")
    val eventData = Arguments.createMap()
    eventData.putString("message", message)

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.UpdatePetMoon.value
    sendEventToRN(context, eventName, eventData)
  }

  fun sendUpdateFeedMoon(message: String) {
    Log.i("ReactModule", "[UnityManager]: unity scene want to update feed moon with data $message routing to RN")
    val eventData = Arguments.createMap()
    eventData.putString("message", message)

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.UpdateFeedMoon.value
    sendEventToRN(context, eventName, eventData)
  }

  fun sendUpdateTutoMoon(message: String) {
    Log.i("ReactModule", "[UnityManager]: unity scene want to update tuto moon with data $message routing to RN")
    val eventData = Arguments.createMap()
    eventData.putString("message", message)

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.UpdateTutoMoon.value
    sendEventToRN(context, eventName, eventData)
  }

  fun sendUpdateAccessoriesMoon(message: String) {
    Log.i("ReactModule", "[UnityManager]: unity scene want to update accessories moon with data $message routing to RN")
    val eventData = Arguments.createMap()
    eventData.putString("message", message)

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.UpdateAccessoriesMoon.value
    sendEventToRN(context, eventName, eventData)
  }

  fun sendUpdateColorMoon(message: String) {
    Log.i("ReactModule", "[UnityManager]: unity scene want to update color moon with data $message routing to RN")
    val eventData = Arguments.createMap()
    eventData.putString("message", message)

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.UpdateColorMoon.value
    sendEventToRN(context, eventName, eventData)
  }

  fun sendUpdateColorsAvailableMoon(message: String) {
    Log.i("ReactModule", "[UnityManager]: unity scene want to update colors available moon with data $message routing to RN")
    val eventData = Arguments.createMap()
    eventData.putString("message", message)

    val context = reactApplicationContext
    val eventName = UnityModuleEvent.UpdateColorsAvailableMoon.value
    sendEventToRN(context, eventName, eventData)
  }

  @ReactMethod
  fun launchUnityScene() {
    Log.i("Native", "[UnityModule]: launch unity")
    if (reactApplicationContext.currentActivity is HolyOwlyMainActivity) {
      // `currentActivity` is read again when the posted block runs, not taken from the value that
      // passed the type check.
      currentActivity?.runOnUiThread {
        (currentActivity as HolyOwlyMainActivity).mountUnityPlayerFragment()
      }
    }
  }

  /**
   * Forwards the moon JSON to Unity as a GetMoonStatus event and resolves with null. A null
   * argument is logged and rejected, and nothing is sent to Unity.
   */
  @ReactMethod
  fun sendToUnitySceneMoonData(moonJSON: String?, promise: Promise) {
    if (moonJSON != null) {
      Log.i("Native", "[UnityModule]: MoonJSON received $moonJSON routing to unity")
      sendEventToUnity(UnityEvent.GetMoonStatus(moonJSON))
      promise.resolve(null)
    } else {
      Log.e("Native", "[UnityModule]: moonJSON is missing")
      promise.reject(Exception("moonJSON is missing"))
    }
  }

  /**
   * React Native registers the module under this name, so JavaScript must look it up as
   * `"UnityModule"`.
   */
  override fun getName(): String {
    return UnityModule.MODULE_NAME
  }

  
}
