package com.telderex.holy_owly.newarchitecture.components

import com.facebook.react.fabric.ComponentFactory

/**
 * Registers the app's own Fabric components. The app declares none, so Fabric resolves only the
 * core components that CoreComponentsRegistry registers.
 */
class MainComponentsRegistry private constructor(private val componentFactory: ComponentFactory) {
    companion object {
        @JvmStatic
        fun register(componentFactory: ComponentFactory) = MainComponentsRegistry(componentFactory)
    }
}
