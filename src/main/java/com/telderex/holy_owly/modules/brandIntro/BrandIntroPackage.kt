/*
 * Registers BrandIntroModule with React Native so JavaScript can reach it under its module name;
 * the package adds no view managers.
 */
package com.telderex.holy_owly.modules.brandIntro

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class BrandIntroPackage: ReactPackage{
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> = Collections.emptyList()

    /**
     * A new module is built for each context passed in, so every React instance gets its own
     * module bound to that context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> = mutableListOf<NativeModule>().apply {
            add(BrandIntroModule(reactContext))
        }
}
