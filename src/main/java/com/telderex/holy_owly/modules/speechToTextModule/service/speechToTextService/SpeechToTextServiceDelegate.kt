/*
 * Receives request progress from SpeechToTextService: 0.0 when the call starts and 1.0 when it
 * returns.
 */
package com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService

interface SpeechToTextServiceDelegate {
  fun requestStatusUpdated(status: SpeechToTextStatus)
}
