/*
 * Tests that the brand intro fragment and its container go away only once the intro video has
 * ended and JavaScript has called displayApp, in either order. The video's end is simulated
 * through the completion listener of the VideoView's shadow. Each step idles the main looper
 * before the fragment and views are checked.
 */
package com.telderex.holy_owly

import android.view.View
import android.widget.VideoView
import com.telderex.holy_owly.modules.brandIntro.BrandIntroModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrandIntroTest {
    private val bridge = ReactBridge()
    private val activity = bridge.activity
    private val container = activity.findViewById<View>(R.id.fragment_container_brand_intro_view)

    private fun videoEnds() {
        // A null player is passed, so the completion listener must not use its argument.
        shadowOf(activity.findViewById<VideoView>(R.id.intro_brand_player)).onCompletionListener.onCompletion(null)
        await()
    }

    private fun javaScriptDisplaysApp() {
        bridge.module<BrandIntroModule>().displayApp()
        await()
    }

    private fun intro() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container_brand_intro_view)

    @Test
    fun theVideoEndingFirstShowsTheLoaderUntilJavaScriptDisplaysTheApp() {
        videoEnds()
        // Until JavaScript answers, the progress bar shows while the intro fragment stays
        // attached.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertNotNull(intro())

        javaScriptDisplaysApp()
        assertNull(intro())
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun javaScriptFirstKeepsTheIntroUntilTheVideoEnds() {
        javaScriptDisplaysApp()
        assertNotNull(intro())
        assertEquals(View.VISIBLE, container.visibility)

        videoEnds()
        assertNull(intro())
        assertEquals(View.GONE, container.visibility)
    }
}
