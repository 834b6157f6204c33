/*
 * Registers UnityModule with React Native as a package that adds one native module, built with the
 * application context, and no view managers.
 */
package com.telderex.holy_owly.modules.unityModule

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class UnityPackage: ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return Collections.emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = arrayListOf<NativeModule>()
        // A new UnityModule is built each time React Native asks this package for its modules.
        modules.add(UnityModule(reactContext))

        return modules
    }
}
