/*
 * Declares the callback that receives a recognition's response or error message; the other
 * argument is empty.
 */
package com.telderex.holy_owly.modules.speechToTextModule.unity

interface UnitySpeechToTextLaunchRecognitionResultListener {
    fun onResultReceived(response: String, error: String)
}
