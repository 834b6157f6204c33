/*
 * Configures a React Native host for the new architecture. It supplies the package list, the
 * "index" JS entry module, disabled developer support and the app's own TurboModule delegate
 * builder. It also supplies a JSI package that installs the Fabric UI manager, whose provider
 * joins a component factory filled from core and app registries with the instance manager's view
 * managers.
 */
package com.telderex.holy_owly.newarchitecture

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.bridge.JSIModuleSpec
import com.facebook.react.bridge.JSIModuleProvider
import com.facebook.react.bridge.JSIModuleType
import com.facebook.react.bridge.UIManager
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.fabric.CoreComponentsRegistry
import com.facebook.react.fabric.EmptyReactNativeConfig
import com.facebook.react.fabric.FabricJSIModuleProvider
import com.facebook.react.uimanager.ViewManagerRegistry
import com.telderex.holy_owly.newarchitecture.components.MainComponentsRegistry
import com.telderex.holy_owly.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate

class MainApplicationReactNativeHost(application: Application) : ReactNativeHost(application) {
      /**
       * Packages come from a PackageList built for this host.
       */
      override fun getPackages(): List<ReactPackage> =
          PackageList(this).packages

      override fun getJSMainModuleName(): String = "index"

      override fun getUseDeveloperSupport(): Boolean = false

      /**
       * TurboModule lookups go through the app's delegate builder instead of the default one.
       */
      override fun getReactPackageTurboModuleManagerDelegateBuilder(): ReactPackageTurboModuleManagerDelegate.Builder = MainApplicationTurboModuleManagerDelegate.Builder()

      /**
       * The lambda returns a single spec, so UIManager is the only JSI module installed for each
       * React context.
       */
      override fun getJSIModulePackage(): JSIModulePackage =
          JSIModulePackage { reactApplicationContext, jsContext ->
              listOf(
                  object : JSIModuleSpec<UIManager> {
                      override fun getJSIModuleType(): JSIModuleType = JSIModuleType.UIManager

                      override fun getJSIModuleProvider(): JSIModuleProvider<UIManager> {
                          val componentFactory = ComponentFactory().apply {
                              // Core components go into the factory first, and then the app's own
                              // components go into the same factory.
                              CoreComponentsRegistry.register(this)
                              MainComponentsRegistry.register(this)
                          }
                          // Fabric gets the context, the filled factory, an empty config and a
                          // registry wrapping the view managers that the instance manager gives
                          // for this context.
                          return FabricJSIModuleProvider(
                              reactApplicationContext,
                              componentFactory,
                              EmptyReactNativeConfig(),
                              ViewManagerRegistry(reactInstanceManager.getOrCreateViewManagers(reactApplicationContext))
                          )
                      }
                  }
              )
          }
  }
