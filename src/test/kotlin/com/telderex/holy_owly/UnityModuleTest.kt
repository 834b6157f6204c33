/*
 * Exercises UnityModule through ReactBridge: launching the Unity fragment into the activity's
 * container, Unity's static callbacks arriving from another thread and turning into JavaScript
 * events in order, moon data reaching the GameManager object, and closing the scene. The checks
 * read what the stub UnityPlayer logs under the tag UnityPlayer back through ShadowLog, and the
 * events ReactBridge records.
 */
package com.telderex.holy_owly

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.facebook.react.bridge.JavaOnlyMap
import com.telderex.holy_owly.modules.unityModule.UnityModule
import com.telderex.holy_owly.modules.unityModule.unity.UnityScene
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UnityModuleTest {
    private val bridge = ReactBridge()
    private val activity = bridge.activity
    private val module = bridge.module<UnityModule>()
    private val container = activity.findViewById<View>(R.id.fragment_container_view)
    /**
     * The module's constants map each event key to the event name it emits, so the tests look
     * names up here instead of repeating them.
     */
    private val event = module.constants

    private fun unityFragment() = activity.supportFragmentManager.findFragmentByTag(HolyOwlyMainActivity.UNITY_PLAYER_FRAGMENT_TAG)

    private fun playerLog() = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }

    /** Unity calls the module from its own thread. */
    private fun fromUnity(call: () -> Unit) {
        // join waits for the call on its own thread; await follows so that work the call handed on
        // gets to run before the checks.
        thread { call() }.join()
        await()
    }

    /**
     * The player, launch flag, module instance and current activity are statics, so without these
     * resets one test's values would be seen by the next.
     */
    @After
    fun resetStatics() {
        UnityScene.mUnityPlayer = null
        UnityScene.isUnityPlayerLaunched = false
        UnityModule.instance = null
        UnityPlayer.currentActivity = null
    }

    @Test
    fun launchShowsThePlayerWhichThenTakesKeysAndTouches() {
        module.launchUnityScene()
        await()
        val fragment = unityFragment()!!
        // The player's view must be a direct child of fragment_container_view, and launching must
        // make that container visible.
        assertSame(container, fragment.requireView().parent)
        assertEquals(View.VISIBLE, container.visibility)
        // The fragment's view is the very player held in UnityScene, not a wrapper around it.
        assertSame(UnityScene.mUnityPlayer, fragment.view)

        // Clearing the log drops what the launch logged, so only the events dispatched below are
        // compared.
        ShadowLog.clear()
        val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        val now = SystemClock.uptimeMillis()
        val touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        activity.dispatchKeyEvent(key)
        activity.dispatchTouchEvent(touch)
        // The activity must forward both the key and the touch to the player's injectEvent, whose
        // log line embeds each event's toString.
        assertEquals(listOf("injectEvent $key", "injectEvent $touch"), playerLog())
    }

    @Test
    fun unityCallsReachJavaScriptInOrder() {
        fromUnity {
            UnityModule.unityIsLaunched()
            UnityModule.updateWashMoon("{\"wash\":1}")
            UnityModule.getMoonData()
            UnityModule.closeUnitySceneAnGoToMissions()
        }
        // Events are compared as name and params pairs in emission order;
        // closeUnitySceneAnGoToMissions must yield two events, the missions one before the closed
        // one.
        assertEquals(
            listOf(
                event["IS_UNITY_LAUNCHED_EVENT_NAME"] to JavaOnlyMap(),
                event["UPDATE_WASH_MOON_EVENT_NAME"] to JavaOnlyMap.of("message", "{\"wash\":1}"),
                event["GET_MOON_DATA_EVENT_NAME"] to JavaOnlyMap(),
                event["GO_TO_MISSIONS_EVENT_NAME"] to JavaOnlyMap(),
                event["UNITY_CLOSED_EVENT_NAME"] to JavaOnlyMap(),
            ),
            bridge.events,
        )
    }

    @Test
    fun moonDataGoesToTheGameManagerOnlyWhenGiven() {
        ShadowLog.clear()
        val sent = RecordingPromise()
        module.sendToUnitySceneMoonData("{\"moon\":1}", sent.promise)
        val missing = RecordingPromise()
        module.sendToUnitySceneMoonData(null, missing.promise)
        // Only the call with data reaches UnitySendMessage, as GameManager.getMoonStatus with the
        // JSON as its message; the null call sends nothing.
        assertEquals(listOf("UnitySendMessage GameManager.getMoonStatus({\"moon\":1})"), playerLog())
        // A resolve records one value, here null; a reject is checked only by its kind.
        assertEquals("resolve" to listOf(null), sent.settled)
        assertEquals("reject", missing.settled!!.first)
    }

    @Test
    fun closeTellsJavaScriptThenUnloadsAndRemovesThePlayer() {
        module.launchUnityScene()
        await()
        ShadowLog.clear()
        // From one call on Unity's thread the test expects the closed event, exactly one unload in
        // the player log, the fragment gone and the container INVISIBLE rather than GONE.
        fromUnity { UnityModule.closeUnityScene() }
        assertEquals(listOf(event["UNITY_CLOSED_EVENT_NAME"] to JavaOnlyMap()), bridge.events)
        assertEquals(listOf("unload"), playerLog())
        assertNull(unityFragment())
        assertEquals(View.INVISIBLE, container.visibility)
    }
}
