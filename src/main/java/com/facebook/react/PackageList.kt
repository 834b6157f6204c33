package com.facebook.react

import com.facebook.react.shell.MainReactPackage
import com.swmansion.reanimated.ReanimatedPackage
import org.wonday.orientation.OrientationPackage

/**
 * What React Native's autolinking generates in a Gradle build: the core package and the package
 * of each native library the app's JavaScript uses.
 */
class PackageList(reactNativeHost: ReactNativeHost) {
    val packages: ArrayList<ReactPackage>
        get() = arrayListOf(
            MainReactPackage(),
            // react-native-orientation-locker
            OrientationPackage(),
            // react-native-reanimated
            ReanimatedPackage(),
        )
}
