/*
 * Exposes speech recognition to React Native. JavaScript calls launchRecognition and receives a
 * promise, while progress arrives separately as events. The constructor builds a
 * SpeechToTextModule and registers this class as its delegateRN. Recorder, upload and request
 * statuses therefore come back through the three delegate methods, which turn them into payloads
 * and post them to the UI thread. Recognition work runs on an IO scope owned by this module, and
 * onCatalystInstanceDestroy cancels it when the React instance goes away.
 */
package com.telderex.holy_owly.modules.speechToTextModule.reactNative

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.telderex.holy_owly.modules.speechToTextModule.SpeechToTextModule
import com.telderex.holy_owly.modules.speechToTextModule.SpeechToTextModuleDelegate
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderStatus
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.generatePayload
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageServiceStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.generatePayload
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.generatePayload
import com.telderex.holy_owly.utils.sendEventToRN
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RNSpeechToTextModule(private val reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext), SpeechToTextModuleDelegate {

    /**
     * Stays null when reactContext is null; launchRecognition then resolves its promise with null.
     */
    private var speechToTextModule: SpeechToTextModule? = null

    /**
     * The SupervisorJob keeps one failed recognition from cancelling the others; the scope lives
     * until onCatalystInstanceDestroy.
     */
    private val speechToTextModuleScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        reactContext?.let {
            speechToTextModule = SpeechToTextModule(it).apply {
                // The label is needed because inside apply a plain this refers to the
                // SpeechToTextModule being configured.
                delegateRN = this@RNSpeechToTextModule
            }
        }
    }

    /**
     * Whatever valuesToMap returns is exposed to JavaScript as this module's constants.
     */
    override fun getConstants(): Map<String, Any>? {
        return RNSpeechToTextModuleEvent.valuesToMap()
    }

    @ReactMethod
    fun launchRecognition(
        referenceText: String,
        language: String,
        durationInSeconds: Int,
        promise: Promise,
    ) {
        // Recognition needs the current activity. When none is attached, nothing is launched and
        // the promise is rejected.
        val activity = getCurrentActivity() ?: return promise.reject(Exception("No activity attached"))

        // The recognition call suspends inside the IO scope, so the bridge method returns
        // immediately.
        speechToTextModuleScope.launch {
            try {
                val response =
                    speechToTextModule?.launchRecognition(
                        referenceText,
                        language,
                        durationInSeconds,
                        activity,
                    )
                // Resolution is moved to the main thread in a child coroutine, while the rejection
                // below runs directly on the IO thread.
                speechToTextModuleScope.launch(Dispatchers.Main) {
                    promise.resolve(response)
                }
            } catch (ex: Exception) {
                promise.reject(ex)
            }
        }
    }

    /**
     * All three status callbacks emit the same SpeechToTextStatusUpdated event, so only the
     * payload tells the sources apart.
     */
    override fun recorderStatusUpdated(status: AudioRecorderStatus) {
        val payload = status.generatePayload()
        // Without a React context the status is dropped, after its payload has already been built.
        val rnContext = reactContext ?: return

        // Emission is posted to the UI thread, whatever thread the delegate was called on.
        UiThreadUtil.runOnUiThread {
            sendEventToRN(
                rnContext,
                RNSpeechToTextModuleEvent.SpeechToTextStatusUpdated.value,
                payload,
            )
        }
    }

    override fun uploadStatusUpdated(status: CloudStorageServiceStatus) {
        val payload = status.generatePayload()
        val rnContext = reactContext ?: return

        UiThreadUtil.runOnUiThread {
            sendEventToRN(
                rnContext,
                RNSpeechToTextModuleEvent.SpeechToTextStatusUpdated.value,
                payload,
            )
        }
    }

    override fun requestStatusUpdated(status: SpeechToTextStatus) {
        val payload = status.generatePayload()
        val rnContext = reactContext ?: return

        UiThreadUtil.runOnUiThread {
            sendEventToRN(
                rnContext,
                RNSpeechToTextModuleEvent.SpeechToTextStatusUpdated.value,
                payload,
            )
        }
    }

    /**
     * Cancels running recognitions, so they no longer hold the activity once React is torn down.
     */
    override fun onCatalystInstanceDestroy() {
        speechToTextModuleScope.cancel()
    }

    /**
     * JavaScript looks up this module among React Native's native modules by this name.
     */
    override fun getName(): String {
        return MODULE_NAME
    }

    companion object {
        const val MODULE_NAME = "RNSpeechToTextModule"
    }
}
