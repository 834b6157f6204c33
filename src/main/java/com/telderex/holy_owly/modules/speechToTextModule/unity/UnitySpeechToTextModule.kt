/*
 * Bridges speech-to-text recognition to Unity callers. The constructor builds a SpeechToTextModule
 * from the context and registers itself as its Unity delegate, so record, upload and request
 * status changes reach the progression listener as named steps. launchRecognition runs the
 * recognition on an IO coroutine and reports the outcome to a result listener.
 */
package com.telderex.holy_owly.modules.speechToTextModule.unity

import android.app.Activity
import android.content.Context
import com.telderex.holy_owly.modules.speechToTextModule.SpeechToTextModule
import com.telderex.holy_owly.modules.speechToTextModule.SpeechToTextModuleDelegate
import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageServiceStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UnitySpeechToTextModule(private val context: Context?) : SpeechToTextModuleDelegate {

    companion object {
        const val MODULE_NAME = "UnitySpeechToTextModule"
    }

    /**
     * Receives progression events; while it is null they are dropped silently.
     */
    var delegate: UnitySpeechToTextProgressionListener? = null
    /**
     * Stays null when the context is null, and then launchRecognition returns without ever calling
     * the listener.
     */
    private var speechToTextModule: SpeechToTextModule? = null
    private val speechToTextModuleScope: CoroutineScope

    init {
        this.context?.let {
            speechToTextModule = SpeechToTextModule(it)
            speechToTextModule?.delegateUnity = this
        }
        // With SupervisorJob, one failed launch does not cancel the scope, so later recognitions
        // can still run.
        speechToTextModuleScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    fun launchRecognition(referenceText: String, language: String, durationInSeconds: Int, currentActivity: Activity, listener: UnitySpeechToTextLaunchRecognitionResultListener) {
        speechToTextModuleScope.launch {
            try {
                val response = (speechToTextModule ?: return@launch).launchRecognition(referenceText, language, durationInSeconds, currentActivity)
                // Deliver the recognition result on the main thread
                speechToTextModuleScope.launch(Dispatchers.Main) {
                    listener.onResultReceived(response, "")
                }
            }
            catch (e: Exception) {
                // Errors are reported on the IO thread, not the main thread, and a null message
                // becomes an empty string.
                listener.onResultReceived("", e.localizedMessage ?: "")
            }
        }
    }

    override fun recorderStatusUpdated(status: AudioRecorderStatus) {
        delegate?.onProgression("record", status.progression.toFloat())
    }

    override fun uploadStatusUpdated(status: CloudStorageServiceStatus) {
        delegate?.onProgression("upload", status.progression.toFloat())
    }

    override fun requestStatusUpdated(status: SpeechToTextStatus) {
        delegate?.onProgression("request", status.progression.toFloat())
    }
}
