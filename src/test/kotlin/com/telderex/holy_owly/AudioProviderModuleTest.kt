/*
 * Tests AudioProviderModule through ReactBridge: its promise-based ringer mode query, the ringer
 * mode event it sends to JavaScript, and its exported constants. The mode is set on the
 * Robolectric application's real AudioManager. The change notification is sent by the test itself
 * as a RINGER_MODE_CHANGED_ACTION broadcast.
 */
package com.telderex.holy_owly

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.facebook.react.bridge.JavaOnlyMap
import com.telderex.holy_owly.modules.audioProvider.AudioProviderModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioProviderModuleTest {
    private val bridge = ReactBridge()
    private val module = bridge.module<AudioProviderModule>()
    private val audioManager = bridge.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun ringerMode(): Any? {
        val recorder = RecordingPromise()
        module.getRingerMode(recorder.promise)
        // The module must settle the promise before returning, or settled is still null here;
        // single requires exactly one resolved value.
        return recorder.settled!!.second.single()
    }

    @Test
    fun getRingerModeReportsThePhonesMode() {
        audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
        assertEquals("ringer_mode_silent", ringerMode())
        audioManager.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        assertEquals("ringer_mode_vibrate", ringerMode())
        audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
        assertEquals("ringer_mode_normal", ringerMode())
    }

    private fun ringerModeChanges(mode: Int) {
        audioManager.ringerMode = mode
        bridge.activity.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        // Idling the main looper lets the module's receiver handle the broadcast before anything
        // is asserted.
        await()
    }

    @Test
    fun eachChangeOfModeReachesJavaScriptOnceUntilTheModuleIsDestroyed() {
        // Two broadcasts of the same mode must yield a single event, so an unchanged mode is not
        // sent again.
        repeat(2) { ringerModeChanges(AudioManager.RINGER_MODE_VIBRATE) }
        assertEquals(listOf("onRingerModeChanged" to JavaOnlyMap.of("mode", "ringer_mode_vibrate")), bridge.events)

        // After invalidate, a real change of mode adds no event, and the count stays at one.
        module.invalidate()
        ringerModeChanges(AudioManager.RINGER_MODE_SILENT)
        assertEquals(1, bridge.events.size)
    }

    @Test
    fun constantsNameTheModesAndTheEvent() {
        assertEquals(
            mapOf(
                "RINGER_MODE_SILENT" to "ringer_mode_silent",
                "RINGER_MODE_VIBRATE" to "ringer_mode_vibrate",
                "RINGER_MODE_NORMAL" to "ringer_mode_normal",
                "RINGER_MODE_UNKNOWN" to "ringer_mode_unknown",
                "LISTENER_RINGER_MODE_CHANGED_EVENT_NAME" to "onRingerModeChanged",
            ),
            module.constants,
        )
    }
}
