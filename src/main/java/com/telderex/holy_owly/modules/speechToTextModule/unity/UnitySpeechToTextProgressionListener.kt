/*
 * Receives progress per step; UnitySpeechToTextModule sends the steps record, upload and request.
 */
package com.telderex.holy_owly.modules.speechToTextModule.unity

interface UnitySpeechToTextProgressionListener {
    fun onProgression(step: String, progression: Float)
}
