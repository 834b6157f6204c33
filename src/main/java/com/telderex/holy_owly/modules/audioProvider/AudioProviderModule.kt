/*
 * Reports the device ringer mode to React Native JavaScript, both on request and as pushed events.
 * A broadcast receiver registered at construction maps each ringer change through RingerMode and
 * compares it with the last value sent. When the value differs, it emits onRingerModeChanged with
 * a mode entry. getConstants gives JavaScript the keys, values and event name it needs to match
 * payloads.
 */
package com.telderex.holy_owly.modules.audioProvider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class AudioProviderModule(private val reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    companion object {
        const val MODULE_NAME = "AudioProviderModule"
        const val LISTENER_RINGER_MODE_CHANGED_EVENT_KEY = "LISTENER_RINGER_MODE_CHANGED_EVENT_NAME"
        const val LISTENER_RINGER_MODE_CHANGED_EVENT_NAME = "onRingerModeChanged"
    }

    /**
     * Looked up once at construction; it is null when the service is unavailable, and then the
     * receiver does nothing.
     */
    private val audioManager: AudioManager? =
        reactApplicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    private var lastRingMode: String = RingerMode.Unknown.value

    /**
     * Pairs a constant key exported to JavaScript with the string value sent in events and promise
     * results.
     */
    sealed class RingerMode(val key: String, val value: String) {

        object Silent : RingerMode(
            key = "RINGER_MODE_SILENT",
            value = "ringer_mode_silent"
        )

        object Vibrate : RingerMode(
            key = "RINGER_MODE_VIBRATE",
            value = "ringer_mode_vibrate"
        )

        object Normal : RingerMode(
            key = "RINGER_MODE_NORMAL",
            value = "ringer_mode_normal"
        )

        object Unknown : RingerMode(
            key = "RINGER_MODE_UNKNOWN",
            value = "ringer_mode_unknown"
        )

        companion object {

            /**
             * List order is what getFromAudioManager maps ringer mode values onto, so reordering
             * this list changes the reported modes.
             */
            fun values(): List<RingerMode> = listOf(Silent, Vibrate, Normal, Unknown)

            /**
             * Builds key-to-value pairs for getConstants, for example RINGER_MODE_SILENT to
             * ringer_mode_silent.
             */
            fun valuesToMap(): Map<String, String> {
                return values().associate { item -> Pair(item.key, item.value) }
            }

            // The position of each subclass matches the AudioManager ringer mode constant
            fun getFromAudioManager(audioManager: AudioManager): RingerMode {
                // Matches ringerMode against list positions: AudioManager reports 0, 1 or 2 for
                // silent, vibrate and normal, so 1 yields Vibrate. A value with no matching index
                // makes find return null, and the cast then throws.
                return values().withIndex().find { audioManager.ringerMode == it.index }?.value as RingerMode
            }
        }
    }

    private val mAudioReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.RINGER_MODE_CHANGED_ACTION && reactContext != null) {
                audioManager?.let {
                    val newRingMode = RingerMode.getFromAudioManager(it)

                    // Broadcasts that repeat the current mode are dropped, so JavaScript sees only
                    // transitions.
                    if (lastRingMode == newRingMode.value) {
                        Log.i(MODULE_NAME, "Discard to send info because it's same ring mode")
                        return;
                    }

                    // Recorded before the active-instance check, so a change that arrives while no
                    // instance is active is remembered but not delivered.
                    lastRingMode = newRingMode.value

                    // The payload is a single mode entry, for example mode set to
                    // ringer_mode_normal.
                    val map = Arguments.createMap().also { map ->
                        map.putString("mode", lastRingMode)
                    };

                    if (reactContext.hasActiveReactInstance()) {
                        Log.i(MODULE_NAME, "Send to RN $map")

                        reactContext.getJSModule(
                            DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                        )
                            ?.emit(LISTENER_RINGER_MODE_CHANGED_EVENT_NAME, map)
                    }
                }
            }
        }
    }

    init {
        // Registering here makes the receiver live from module creation rather than from host
        // resume.
        reactContext?.addLifecycleEventListener(this)
        registerBroadcastReceiver()
    }

    /**
     * Merges the four ringer key/value pairs with the event-name entry, giving JavaScript five
     * constants, such as LISTENER_RINGER_MODE_CHANGED_EVENT_NAME mapped to onRingerModeChanged.
     */
    override fun getConstants(): MutableMap<String, Any> {
        return HashMap<String, Any>().apply {
            putAll(RingerMode.valuesToMap())
            putAll(
                hashMapOf(
                    LISTENER_RINGER_MODE_CHANGED_EVENT_KEY to LISTENER_RINGER_MODE_CHANGED_EVENT_NAME
                )
            );
        }
    }

    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(AudioManager.RINGER_MODE_CHANGED_ACTION)
        }
        reactContext?.registerReceiver(mAudioReceiver, intentFilter)
    }

    override fun getName(): String = MODULE_NAME;

    @ReactMethod
    fun getRingerMode(promise: Promise) {
        val audioManager = reactApplicationContext
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager?

        if (audioManager == null) promise.resolve(null)
        else promise.resolve(RingerMode.getFromAudioManager(audioManager).value)
    }

    /**
     * These hooks do nothing; receiver registration is tied to construction and catalyst
     * destruction.
     */
    override fun onHostResume() {
    }

    override fun onHostPause() {
    }

    override fun onHostDestroy() {
    }

    /**
     * Undoes the registration from init; only Error throwables are caught and logged.
     */
    override fun onCatalystInstanceDestroy() {
        try {
            Log.e(MODULE_NAME, "destroy")
            reactContext?.unregisterReceiver(mAudioReceiver)
        } catch (e: Error) {
            Log.d(MODULE_NAME, e.toString())
        }
    }
}
