package com.telderex.holy_owly.newarchitecture.modules

import com.facebook.jni.HybridData
import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Resolves TurboModules from the app's packages. Its native half belongs to the app's C++ library,
 * which the new architecture loads.
 */
class MainApplicationTurboModuleManagerDelegate private constructor(
    reactApplicationContext: ReactApplicationContext,
    packages: List<ReactPackage>,
) : ReactPackageTurboModuleManagerDelegate(reactApplicationContext, packages) {

    external override fun initHybrid(): HybridData

    class Builder : ReactPackageTurboModuleManagerDelegate.Builder() {
        override fun build(
            context: ReactApplicationContext,
            packages: List<ReactPackage>,
        ): ReactPackageTurboModuleManagerDelegate = MainApplicationTurboModuleManagerDelegate(context, packages)
    }
}
