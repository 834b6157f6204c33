/*
 * Registers InAppUpdateModule with React Native so JavaScript can call it; the package adds no
 * view managers and builds one module per context.
 */
package com.telderex.holy_owly.modules.inAppUpdateModule

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class InAppUpdatePackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> = Collections.emptyList()

    /**
     * Each call builds a fresh module bound to the context given, matching the React instance that
     * asked.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> = mutableListOf<NativeModule>().apply {
        add(InAppUpdateModule(reactContext))
    }
}
