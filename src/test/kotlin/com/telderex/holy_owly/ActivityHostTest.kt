/*
 * Robolectric tests of how HolyOwlyMainActivity passes host events on: the back press to React,
 * permission results to a PermissionListener, and configuration changes as an application
 * broadcast. Memory, focus and lifecycle calls are checked through the messages ShadowLog captures
 * under the UnityPlayer tag. Each test instance builds its own activity through setup, so it
 * starts created, started and resumed.
 */
package com.telderex.holy_owly

import android.Manifest
import android.content.ComponentCallbacks2
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.Log
import com.facebook.react.modules.core.PermissionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ActivityHostTest {
    private val controller = Robolectric.buildActivity(HolyOwlyMainActivity::class.java).setup()
    private val activity = controller.get()

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun theBackPressGoesToReact() {
        activity.onBackPressed()
        // React has no JavaScript running here, so it hands the press back to the activity.
        assertTrue("Instance detached from instance manager" in logged("unknown:ReactInstanceManager"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPermissionResultReachesItsListenerUntilTheListenerIsDone() {
        val answers = mutableListOf<Int>()
        // The listener returns false after its first answer and true after its second, and true
        // marks it done.
        val listener = PermissionListener { _, _, grants -> answers += grants[0]; answers.size == 2 }
        activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 5, listener)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        // Three identical results are sent, but only two are recorded, because the listener stops
        // receiving results once it returns true.
        repeat(3) { activity.onRequestPermissionsResult(5, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED)) }
        assertEquals(2, answers.size)
    }

    @Test
    fun aConfigurationChangeIsBroadcastWithTheNewConfiguration() {
        // The copy differs from the current configuration only in orientation, and the broadcast's
        // extra must equal it.
        val config = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        activity.onConfigurationChanged(config)
        val broadcast = shadowOf(activity.application).broadcastIntents.last()
        assertEquals("onConfigurationChanged", broadcast.action)
        assertEquals(config, broadcast.getParcelableExtra("newConfig", Configuration::class.java))
        assertTrue(logged("UnityPlayer").any { it.startsWith("configurationChanged") })
    }

    @Test
    fun unityFollowsTheLifecycleAndOnlyCriticalTrimsAreLowMemory() {
        // RUNNING_LOW logs nothing, while RUNNING_CRITICAL and onLowMemory each log lowMemory.
        // That gives two entries, after the resume that setup logged.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        activity.onLowMemory()
        activity.onWindowFocusChanged(false)
        // Pause logs pause and destroy logs quit. Stop adds no entry.
        controller.pause().stop().destroy()
        assertEquals(
            listOf("resume", "lowMemory", "lowMemory", "windowFocusChanged false", "pause", "quit"),
            logged("UnityPlayer"),
        )
    }
}
