/*
 * Chains four suspending calls, each fed by the one before. The recorder returns a local path,
 * which becomes a file Uri. The Uri is uploaded and yields a URL, and that URL goes into the
 * recognition request, which returns JSON. Each helper is created lazily on first use with this
 * module as its delegate. Every status callback therefore comes back here and is relayed unchanged
 * to whichever of the two delegates is set.
 */
package com.telderex.holy_owly.modules.speechToTextModule

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderManager
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderManagerDelegate
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageService
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageServiceDelegate
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageServiceStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextService
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextServiceDelegate
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextStatus
import java.io.File
import java.util.UUID

/**
 * Records audio, uploads it, runs speech to text and deletes the upload. Status from each stage is
 * handed to the React Native and the Unity delegates.
 */
class SpeechToTextModule(private val context: Context): AudioRecorderManagerDelegate, CloudStorageServiceDelegate, SpeechToTextServiceDelegate {

    companion object {
        const val MODULE_NAME = "SpeechToTextModule"
    }

    /**
     * Both delegates may be set at once. Each one receives every status, and a null delegate is
     * skipped.
     */
    var delegateRN: SpeechToTextModuleDelegate? = null
    var delegateUnity: SpeechToTextModuleDelegate? = null

    /**
     * Lazy creation defers building a helper until launchRecognition first needs it. Passing this
     * routes its status updates to the overrides below.
     */
    private val audioRecorderManager: AudioRecorderManager by lazy { AudioRecorderManager(this) }
    private val cloudStorageService: CloudStorageService by lazy { CloudStorageService(this, "gs://stt-bucket.example") }
    private val speechToTextService: SpeechToTextService by lazy { SpeechToTextService(this) }

    /**
     * Returns the speech to text result as JSON. Any failing stage throws.
     */
    suspend fun launchRecognition(referenceText: String, language: String, durationInSeconds: Int, currentActivity: Activity): String {
        // Returns the path of the recorded file, which is the input for the upload.
        val path = audioRecorderManager.startRecorder(
            durationInSeconds = durationInSeconds,
            context = context,
            activity = currentActivity
        )
        Log.i(MODULE_NAME, path)

        // A random UUID plus ".wav", for example a 36-character UUID string followed by the
        // extension, keeps repeated runs from reusing one bucket name.
        val fileToUploadName = UUID.randomUUID().toString() + ".wav"
        // The upload call takes a Uri, so the path becomes a file scheme Uri.
        val uri = Uri.fromFile(File(path))

        // This call sits outside the try block. If it throws, the call to deleteFileToBucket is
        // never reached.
        val url = cloudStorageService.uploadFileToBucket(localFile = uri, pathFileBucket = fileToUploadName)
        Log.i(MODULE_NAME, "File uploaded $url")

        try {
            val result = speechToTextService.processSpeechToText(
                fileUrl = url,
                language = language,
                referenceText = referenceText
            )
            Log.i(MODULE_NAME, "Speech to text processed $result")

            // The result is handed back only after the finally block has run the delete.
            return result
        } finally {
            // The upload is deleted only after processing, because the speech to text call
            // reads the file from the bucket URL. A failed call deletes it too.
            cloudStorageService.deleteFileToBucket(pathFileBucket = fileToUploadName)
            Log.i(MODULE_NAME, "File deleted")
        }
    }

    // AudioRecorderManagerDelegate method
    override fun recorderStatusUpdated(status: AudioRecorderStatus) {
        // Recorder statuses are forwarded to the React Native delegate first, then to the Unity
        // delegate.
        delegateRN?.recorderStatusUpdated(status)
        delegateUnity?.recorderStatusUpdated(status)
    }

    // CloudStorageServiceDelegate method
    override fun uploadStatusUpdated(status: CloudStorageServiceStatus) {
        // Upload statuses go to both delegates in the same order.
        delegateRN?.uploadStatusUpdated(status)
        delegateUnity?.uploadStatusUpdated(status)
    }

    // SpeechToTextServiceDelegate method
    override fun requestStatusUpdated(status: SpeechToTextStatus) {
        // Recognition request statuses go to both delegates in the same order.
        delegateRN?.requestStatusUpdated(status)
        delegateUnity?.requestStatusUpdated(status)
    }
}
