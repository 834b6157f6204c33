/*
 * Holds one request progress value, which SpeechToTextService sets only to 0.0 or 1.0.
 */
package com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService

data class SpeechToTextStatus(val progression: Double)
