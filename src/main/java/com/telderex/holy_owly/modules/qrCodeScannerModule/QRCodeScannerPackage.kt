/*
 * Registers QRCodeScannerModule with React Native so JavaScript can open the scanner; the package
 * adds no view managers.
 */
package com.telderex.holy_owly.modules.qrCodeScannerModule

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class QRCodeScannerPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> = Collections.emptyList()

    /**
     * One new scanner module is created per context given, so its callbacks belong to that React
     * instance.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> = mutableListOf<NativeModule>().apply {
        add(QRCodeScannerModule(reactContext))
    }
}
