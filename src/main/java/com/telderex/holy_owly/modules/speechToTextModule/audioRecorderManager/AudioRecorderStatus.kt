package com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager

/**
 * This is the fraction of the asked duration recorded so far, from 0.0 to 1.0.
 */
data class AudioRecorderStatus(val progression: Double)
