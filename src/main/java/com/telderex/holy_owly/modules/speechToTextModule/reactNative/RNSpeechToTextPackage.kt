/*
 * Registers the speech-to-text native module with React Native: each call to createNativeModules
 * builds a new RNSpeechToTextModule for the given context, and the package supplies no view
 * managers.
 */
package com.telderex.holy_owly.modules.speechToTextModule.reactNative

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class RNSpeechToTextPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return mutableListOf(RNSpeechToTextModule(reactContext))
    }
}
