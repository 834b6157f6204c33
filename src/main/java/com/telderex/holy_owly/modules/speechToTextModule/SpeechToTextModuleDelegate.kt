/*
 * Lets a listener follow three stages of speech-to-text work: audio recording, cloud upload and
 * the recognition request. RNSpeechToTextModule implements it to forward each status to
 * JavaScript.
 */
package com.telderex.holy_owly.modules.speechToTextModule

import com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager.AudioRecorderStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService.CloudStorageServiceStatus
import com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService.SpeechToTextStatus

interface SpeechToTextModuleDelegate {
    fun recorderStatusUpdated(status: AudioRecorderStatus)
    fun uploadStatusUpdated(status: CloudStorageServiceStatus)
    fun requestStatusUpdated(status: SpeechToTextStatus)
}
