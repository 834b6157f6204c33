/*
 * Declares the event names the React Native speech-to-text module exposes, each as an object
 * subclass holding a key and value, and flattens them into a key-to-value map.
 */
package com.telderex.holy_owly.modules.speechToTextModule.reactNative

sealed class RNSpeechToTextModuleEvent(val key: String, val value: String) {
    object SpeechToTextStatusUpdated : RNSpeechToTextModuleEvent("SPEECH_TO_TEXT_UPDATED", "onSpeechToTextStatusUpdated")

    companion object {
        // Collects the singleton instance of every sealed subclass
        fun values(): List<RNSpeechToTextModuleEvent> {
            // Every sealed subclass must be an object, because a class subclass has a null
            // objectInstance and the cast throws.
            return RNSpeechToTextModuleEvent::class.sealedSubclasses.map { it.objectInstance as RNSpeechToTextModuleEvent }
        }
        fun valuesToMap(): Map<String, String> {
            return values().associate { it.key to it.value }
        }
    }
}
