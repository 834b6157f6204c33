package com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager

interface AudioRecorderManagerDelegate {
  /**
   * Receives recording progress as a fraction between 0.0 and 1.0.
   */
  fun recorderStatusUpdated(status: AudioRecorderStatus)
}
