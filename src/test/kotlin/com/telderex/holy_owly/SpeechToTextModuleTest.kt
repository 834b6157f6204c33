/*
 * Tests speech to text through the React Native module and the Unity module. Each records from a
 * fake microphone, stores the WAV, calls the speechToTextCall function, and reports progress for
 * the steps record, upload and request. Before each test the bucket folder is emptied, the
 * microphone permission granted and the AudioRecord source replaced by a counter. The function is
 * replaced by one that echoes its inputs and describes the WAV it reads. answer builds the JSON
 * that the result must arrive as, so a single equality checks the header fields and the sample
 * order.
 */
package com.telderex.holy_owly

import android.Manifest.permission.RECORD_AUDIO
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.functions.FirebaseFunctions
import com.telderex.holy_owly.modules.speechToTextModule.reactNative.RNSpeechToTextModule
import com.telderex.holy_owly.modules.speechToTextModule.unity.UnitySpeechToTextLaunchRecognitionResultListener
import com.telderex.holy_owly.modules.speechToTextModule.unity.UnitySpeechToTextModule
import com.telderex.holy_owly.modules.speechToTextModule.unity.UnitySpeechToTextProgressionListener
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder.LITTLE_ENDIAN
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SpeechToTextModuleTest {
    private val bridge = ReactBridge()
    private val functions = FirebaseFunctions.getInstance("europe-west1")
    private val bucket = File(System.getProperty("java.io.tmpdir"), "firebase-storage/stt-bucket.example")
    /**
     * The expected steps in first-seen order, each ending at 1.0.
     */
    private val allSteps = listOf("record", "upload", "request") to mapOf("record" to 1.0, "upload" to 1.0, "request" to 1.0)

    /** The microphone hears 0, 1, 2… (at most 1000 samples a read); the server's function describes the WAV it reads. */
    @Before
    fun serve() {
        // Files left by an earlier test would break the check that the upload is deleted.
        bucket.deleteRecursively()
        shadowOf(bridge.activity.application).grantPermissions(RECORD_AUDIO)
        var next = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean) =
                minOf(size, 1000).also { n -> repeat(n) { data[offset + it] = (next++).toShort() } }
        })
        functions.register("speechToTextCall") { data ->
            data as Map<*, *>
            // fileUrl is a file URI into the bucket folder, read whole in little-endian order.
            val wav = ByteBuffer.wrap(File(URI(data["fileUrl"] as String)).readBytes()).order(LITTLE_ENDIAN)
            mapOf(
                "text" to data["referenceText"], "language" to data["language"],
                "header" to listOf(listOf(0, 8, 12, 36).joinToString("") { String(wav.array(), it, 4) }, wav.getInt(4), wav.getInt(16),
                    wav.getShort(20), wav.getShort(22), wav.getInt(24), wav.getInt(28), wav.getShort(32), wav.getShort(34), wav.getInt(40)),
                "samplesInOrder" to (0 until (wav.capacity() - 44) / 2).count { wav.getShort(44 + 2 * it) == it.toShort() },
            )
        }
    }

    /**
     * For 2 seconds, it is 32 000, the RIFF size 64 036 and the data size 64 000. The keys follow
     * the handler's map order, since the comparison is a string comparison.
     */
    private fun answer(text: String, language: String, seconds: Int) = (16_000 * seconds).let {
        """{"text":"$text","language":"$language","header":["RIFFWAVEfmt data",${36 + 2 * it},16,1,1,16000,32000,2,16,${2 * it}],"samplesInOrder":$it}"""
    }

    /**
     * Distinct step names in first-seen order, paired with a map that keeps the last progression
     * reported for each step.
     */
    private fun steps(updates: List<Pair<String?, Double>>) = updates.map { it.first }.distinct() to updates.toMap()

    @Test
    fun javaScriptGetsTheAnswerAndEachStepAndTheUploadIsDeleted() {
        val recorder = RecordingPromise()
        bridge.module<RNSpeechToTextModule>().launchRecognition("hello owl", "en-US", 2, recorder.promise)
        await { recorder.settled != null }
        assertEquals("resolve" to listOf(answer("hello owl", "en-US", 2)), recorder.settled)
        assertEquals(setOf("onSpeechToTextStatusUpdated"), bridge.events.map { it.first }.toSet())
        // Only record events go through the WAV builder's delegate, yet upload and request must
        // also reach JavaScript and end at 1.0.
        assertEquals(allSteps, steps(bridge.events.map { (it.second as ReadableMap).run { getString("step") to getDouble("progression") } }))
        assertEquals(emptyList<File>(), bucket.walk().filter { it.isFile }.toList())
    }

    @Test
    fun unityGetsTheAnswerOrTheFunctionsError() {
        val results = CopyOnWriteArrayList<Pair<String, String>>()
        val updates = CopyOnWriteArrayList<Pair<String?, Double>>()
        val listener = object : UnitySpeechToTextLaunchRecognitionResultListener {
            override fun onResultReceived(response: String, error: String) { results += response to error }
        }
        val unity = UnitySpeechToTextModule(bridge.activity).apply {
            delegate = object : UnitySpeechToTextProgressionListener {
                override fun onProgression(step: String, progression: Float) { updates += step to progression.toDouble() }
            }
        }
        unity.launchRecognition("bonjour", "fr-FR", 1, bridge.activity, listener)
        await { results.size == 1 }
        // Success passes the response with an empty error string.
        assertEquals(answer("bonjour", "fr-FR", 1) to "", results[0])
        assertEquals(allSteps, steps(updates))

        // The replaced handler throws, so its message must reach the listener with an empty
        // response.
        functions.register("speechToTextCall") { error("no speech heard") }
        unity.launchRecognition("bonjour", "fr-FR", 1, bridge.activity, listener)
        await { results.size == 2 }
        assertEquals("" to "no speech heard", results[1])
    }

    @Test
    fun withoutTheMicrophonePermissionItIsAskedAndTheCallFails() {
        shadowOf(bridge.activity.application).denyPermissions(RECORD_AUDIO)
        val recorder = RecordingPromise()
        bridge.module<RNSpeechToTextModule>().launchRecognition("hello owl", "en-US", 1, recorder.promise)
        // Both are awaited because the permission request is posted to the UI thread while the
        // rejection comes from the failing call.
        await { recorder.settled != null && shadowOf(bridge.activity).lastRequestedPermission != null }
        assertEquals("reject", recorder.settled!!.first)
        assertEquals(listOf(RECORD_AUDIO), shadowOf(bridge.activity).lastRequestedPermission.requestedPermissions.toList())
    }
}
