/*
 * Bootstraps the app process for React Native. The application object hands out one
 * ReactNativeHost that lists the autolinked packages plus the app's own native modules, names the
 * JavaScript entry module and adds Reanimated's JSI package. On creation it initializes SoLoader,
 * calls the empty Flipper hook and registers orientation tracking for activities.
 */
package com.telderex.holy_owly

import android.content.Context

import androidx.multidex.MultiDexApplication

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.bridge.ReactContext
import com.facebook.soloader.SoLoader
import com.telderex.holy_owly.modules.audioProvider.AudioProviderPackage
import com.telderex.holy_owly.modules.brandIntro.BrandIntroPackage
import com.telderex.holy_owly.modules.inAppUpdateModule.InAppUpdatePackage
import com.telderex.holy_owly.modules.qrCodeScannerModule.QRCodeScannerPackage
import com.telderex.holy_owly.modules.speechToTextModule.reactNative.RNSpeechToTextPackage
import com.telderex.holy_owly.modules.unityModule.UnityPackage
import com.telderex.holy_owly.newarchitecture.MainApplicationReactNativeHost
import com.swmansion.reanimated.ReanimatedJSIModulePackage

import org.wonday.orientation.OrientationActivityLifecycle

class MainApplication : MultiDexApplication(), ReactApplication {
    /**
     * React Native calls this to get its host. It always returns the same object, created with the
     * application, so every caller shares one package list and configuration.
     */
    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    private val mNewArchitectureNativeHost = MainApplicationReactNativeHost(this)
    private val mReactNativeHost = object : ReactNativeHost(this@MainApplication) {
        // Returning false turns off developer support, so the host loads the bundled JavaScript
        // instead of fetching it from a development server.
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            // PackageList supplies the autolinked packages in a mutable list, so apply appends the
            // six app modules after them.
            return PackageList(this).packages.apply {
                // Packages that cannot be autolinked are added manually here
                add(AudioProviderPackage())
                add(UnityPackage())
                add(BrandIntroPackage())
                add(QRCodeScannerPackage())
                add(RNSpeechToTextPackage())
                add(InAppUpdatePackage())
            }
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }

        // Returning Reanimated's package lets it install its JSI bindings when the JavaScript
        // runtime is created.
        override fun getJSIModulePackage(): JSIModulePackage? {
            return ReanimatedJSIModulePackage()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // This runs before anything else because React Native loads its native libraries through
        // SoLoader. The false argument turns off native exopackage loading.
        SoLoader.init(this, false)
        initializeFlipper(this, reactInstanceManager)
        // Registering here, before any activity starts, lets the orientation library observe every
        // activity.
        registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
    }

    companion object {
        private val reactContext: ReactContext? = null
        private val reactInstanceManager: ReactInstanceManager? = null

        /**
         * Flipper hook; Flipper is not initialized in this build.
         */
        private fun initializeFlipper(
            context: Context, reactInstanceManager:
            ReactInstanceManager?
        ) {
        }
    }
}
