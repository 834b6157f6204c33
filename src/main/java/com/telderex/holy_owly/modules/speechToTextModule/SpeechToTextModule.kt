package com.telderex.holy_owly.modules.speechToTextModule

import android.net.Uri
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderManager
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderManagerDelegate
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderStatus
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.generatePayload as audioRecorderPayload
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageService
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageServiceDelegate
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageServiceStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.generatePayload as cloudStorageServicePayload
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextService
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextServiceDelegate
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.generatePayload as speechToTextPayload
import com.telderex.holy_owly.utils.sendEventToRN
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * Records audio, uploads it, runs speech to text and deletes the upload. Status from each stage is
 * forwarded to React Native as one event.
 */
class SpeechToTextModule(private val reactContext: ReactApplicationContext?): ReactContextBaseJavaModule(reactContext), AudioRecorderManagerDelegate, CloudStorageServiceDelegate, SpeechToTextServiceDelegate {

    companion object {
        const val MODULE_NAME = "SpeechToTextModule"
    }

    /**
     * These are lazy, so each service gets `this` on first use rather than during construction.
     */
    private val audioRecorderManager: AudioRecorderManager by lazy { AudioRecorderManager(this) }
    private val cloudStorageService: CloudStorageService by lazy { CloudStorageService(this, "gs://stt-bucket.example") }
    private val speechToTextService: SpeechToTextService by lazy { SpeechToTextService(this) }
    /**
     * SupervisorJob means one failed recognition run does not cancel the scope for later calls. IO
     * suits the blocking recorder and network steps.
     */
    private val speechToTextModuleScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun getConstants(): MutableMap<String, Any> {
        // Exposes the event names to JavaScript as module constants.
        return SpeechToTextModuleEvent.valuesToMap()
    }

    @ReactMethod
    fun launchRecognition(referenceText: String, language: String, durationInSeconds: Int, promise: Promise) {
        reactContext ?: return
        val currentActivity = currentActivity ?: return

        try {
            speechToTextModuleScope.launch {
                val path = audioRecorderManager.startRecorder(
                    durationInSeconds = durationInSeconds,
                    reactContext = reactContext,
                    activity = currentActivity
                )
                Log.i(MODULE_NAME, path)

                // A random name keeps concurrent uploads from overwriting each other. The same
                // name is needed for the delete below.
                val fileToUploadName = UUID.randomUUID().toString() + ".wav"
                val uri = Uri.fromFile(File(path))
                uri ?: return@launch

                val url = cloudStorageService.uploadFileToBucket(uri = uri, name = fileToUploadName)
                Log.i(MODULE_NAME, "File uploaded $url")

                val result = speechToTextService.processSpeechToText(
                    filePath = url,
                    language = language,
                    referenceText = referenceText
                )
                Log.i(MODULE_NAME, "Speech to text processed $result")

                // The upload is deleted only after processing, because the speech to text call
                // reads the file from the bucket URL.
                cloudStorageService.deleteFileToBucket(name = fileToUploadName)
                Log.i(MODULE_NAME, "File deleted")

                // The promise is settled on the main dispatcher, in a new coroutine of the same
                // scope.
                speechToTextModuleScope.launch(Dispatchers.Main) { promise.resolve(result) }
            }
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    // AudioRecorderManagerDelegate method
    override fun recorderStatusUpdated(status: AudioRecorderStatus) {
        // Statuses that produce no payload are not sent to JavaScript.
        val payload = status.audioRecorderPayload() ?: return
        reactContext ?: return
        // All three delegates emit the same event name, so JavaScript tells the stages apart by
        // the payload.
        UiThreadUtil.runOnUiThread { reactContext.sendEventToRN(
            event = SpeechToTextModuleEvent.SpeechToTextStatusUpdated.value,
            params = payload
        ) }
    }

    // CloudStorageServiceDelegate method
    override fun uploadStatusUpdated(status: CloudStorageServiceStatus) {
        val payload = status.cloudStorageServicePayload() ?: return
        reactContext ?: return
        UiThreadUtil.runOnUiThread { reactContext.sendEventToRN(
            event = SpeechToTextModuleEvent.SpeechToTextStatusUpdated.value,
            params = payload
        ) }
    }

    // SpeechToTextServiceDelegate method
    override fun requestStatusUpdated(status: SpeechToTextStatus) {
        val payload = status.speechToTextPayload() ?: return
        reactContext ?: return
        UiThreadUtil.runOnUiThread { reactContext.sendEventToRN(
            event = SpeechToTextModuleEvent.SpeechToTextStatusUpdated.value,
            params = payload
        ) }
    }

    override fun getName(): String {
        return MODULE_NAME
    }
}
