/*
 * Checks the state startApp leaves behind: which fragments sit in the intro and React containers,
 * that the React fragment is given the component name holy_owly, that the intro player view is
 * visible, that a Unity player exists, and the exact order of the packages the application's React
 * host registers.
 */
package com.telderex.holy_owly

import android.view.View
import com.telderex.holy_owly.modules.audioProvider.AudioProviderPackage
import com.telderex.holy_owly.modules.brandIntro.BrandIntroPackage
import com.telderex.holy_owly.modules.inAppUpdateModule.InAppUpdatePackage
import com.telderex.holy_owly.modules.qrCodeScannerModule.QRCodeScannerPackage
import com.telderex.holy_owly.modules.speechToTextModule.reactNative.RNSpeechToTextPackage
import com.telderex.holy_owly.modules.unityModule.UnityPackage
import com.telderex.holy_owly.modules.unityModule.unity.UnityScene
import com.facebook.react.shell.MainReactPackage
import com.swmansion.reanimated.ReanimatedPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.wonday.orientation.OrientationPackage

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun theAppStartsWithItsIntroReactAndUnity() {
        val activity = startApp()
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.fragment_container_brand_intro_view) is BrandIntroFragment)
        // The cast throws rather than failing an assertion if the container holds another fragment
        // or none.
        val react = fragments.findFragmentById(R.id.reactNativeFragment) as HolyOwlyReactFragment
        // requireArguments throws if the fragment was made without arguments, so this also checks
        // that they were set.
        assertEquals("holy_owly", react.requireArguments().getString("arg_component_name"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.intro_brand_player).visibility)
        assertNotNull(UnityScene.mUnityPlayer)

        val packages = (activity.application as MainApplication).reactNativeHost.reactInstanceManager.packages
        // The lists are compared by class and in order, so adding, removing or reordering a
        // package fails this; drop(1) leaves the first registered package unchecked.
        assertEquals(
            listOf(
                MainReactPackage::class, OrientationPackage::class, ReanimatedPackage::class,
                AudioProviderPackage::class, UnityPackage::class, BrandIntroPackage::class,
                QRCodeScannerPackage::class, RNSpeechToTextPackage::class, InAppUpdatePackage::class,
            ),
            // after React Native's own core modules
            packages.drop(1).map { it::class },
        )
    }
}
