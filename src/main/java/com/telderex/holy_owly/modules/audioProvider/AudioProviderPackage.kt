/*
 * Registers AudioProviderModule with React Native: each call to createNativeModules builds one new
 * module from the given context, and no view managers are supplied.
 */
package com.telderex.holy_owly.modules.audioProvider

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class AudioProviderPackage : ReactPackage {

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return Collections.emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf<NativeModule>().apply {
            // Each new module registers its own broadcast receiver in its init block.
            add(AudioProviderModule(reactContext))
        }
    }
}
