/*
 * Drives UnityFirestoreModule the way Unity would, against the in-memory Firestore stub. Documents
 * are written straight into the shared instance, a module method is called with a listener, and
 * the helper waits until the listener has been handed a response and error pair. The tests check
 * the JSON the module answers, its filter strings of the form field;operator;type;value, and how
 * an update decodes numbers, paths and ISO datetimes.
 */
package com.telderex.holy_owly

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.telderex.holy_owly.modules.firestoreModule.unity.UnityFirestoreModule
import com.telderex.holy_owly.modules.firestoreModule.unity.UnityFirestoreResultListener
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class UnityFirestoreModuleTest {
    /**
     * getInstance gives one shared instance, so documents from other tests may still be there;
     * each test therefore writes to its own collection.
     */
    private val firestore = FirebaseFirestore.getInstance()
    private val module = UnityFirestoreModule(RuntimeEnvironment.getApplication())

    /** Plays a Unity script: calls the module, then waits for what its listener receives. */
    private fun unity(call: UnityFirestoreModule.(UnityFirestoreResultListener) -> Unit): Pair<String?, String?> {
        // The AtomicReference carries the pair from whichever thread calls the listener back to
        // the test thread.
        val result = AtomicReference<Pair<String?, String?>>()
        module.call(object : UnityFirestoreResultListener {
            override fun onResultReceived(response: String?, error: String?) = result.set(response to error)
        })
        // Waits until the listener has set a pair; if it fired more than once, only the last pair
        // is kept.
        await { result.get() != null }
        return result.get()
    }

    /**
     * The !! makes a null response fail with a NullPointerException before any comparison.
     */
    private fun json(text: String?) = Json.parseToJsonElement(text!!)

    @Test
    fun getDocumentAnswersJsonWithMillisecondsAndPaths() {
        firestore.document("owls/hedwig").set(mapOf(
            "name" to "Hedwig",
            "born" to Timestamp(5, 0),
            "nest" to firestore.document("nests/attic"),
            "eggs" to listOf(mapOf("laid" to Timestamp(1, 0), "by" to firestore.document("owls/errol"))),
        ))
        val (response, error) = unity { getDocumentInCollection("owls", "hedwig", it) }
        assertNull(error)
        // Comparing parsed elements ignores key order and spacing; Timestamps come back as
        // milliseconds (5 s gives 5000) and references as their paths without a leading slash.
        assertEquals(
            json("""{"name":"Hedwig","born":5000,"nest":"nests/attic","eggs":[{"laid":1000,"by":"owls/errol"}]}"""),
            json(response),
        )
        // A missing document gives no response and this fixed error text, not an empty object.
        assertEquals(null to "Error data not found", unity { getDocumentInCollection("owls", "zz", it) })
    }

    @Test
    fun getDocumentsIdsAnswersPathsOfTheDocumentsThatPassTheFilter() {
        firestore.document("perches/a").set(mapOf("age" to 3L))
        firestore.document("perches/b").set(mapOf("age" to 7L))
        // c stores 9.0 as a Double, yet passes the int filter because the stub compares numbers by
        // value.
        firestore.document("perches/c").set(mapOf("age" to 9.0))
        fun ids(where: String?) = unity { getDocumentsIdsInCollection("perches", where, it) }
        assertEquals("""["perches/a","perches/b","perches/c"]""" to null, ids(null))
        // age;>=;int;7 keeps b (7) and c (9.0) and drops a (3).
        assertEquals("""["perches/b","perches/c"]""" to null, ids("age;>=;int;7"))
        // A filter with only two parts fails inside the module with an index error, whose message
        // reaches Unity as the error.
        assertEquals(null to "Index 2 out of bounds for length 2", ids("age;>="))
    }

    @Test
    fun updateStoresTheDecodedValuesOrReportsTheFailure() {
        firestore.document("trees/oak").set(mapOf("eggs" to 1L))
        // Whole numbers must come back as Long, 0.25 as Double, a string starting with a slash as
        // a document reference, and the ISO datetime as a Timestamp.
        val params = """{"eggs":2,"laid":1704164645123,"weight":0.25,"owner":"/owls/hedwig","since":"2024-01-02T03:04:05Z"}"""
        // The datetime is UTC whatever the phone's time zone.
        val zone = TimeZone.getDefault()
        // Tokyo is nine hours ahead of UTC, so parsing in the default zone would move the stored
        // seconds by 32400; finally restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            assertEquals("""{"success":true}""" to null, unity { updateDocumentInCollection("trees", "oak", params, it) })
        } finally {
            TimeZone.setDefault(zone)
        }
        // 2024-01-02T03:04:05Z is 1704164645 s with no nanoseconds, while the millisecond value
        // stays a Long; references compare by path, and result is ready at once because the stub's
        // tasks are already complete.
        assertEquals(
            mapOf("eggs" to 2L, "laid" to 1704164645123L, "weight" to 0.25, "owner" to firestore.document("owls/hedwig"), "since" to Timestamp(1704164645, 0)),
            firestore.document("trees/oak").get().result.data,
        )

        val (response, error) = unity { updateDocumentInCollection("trees", "elm", params, it) }
        assertNull(response)
        // Updating a document that does not exist fails, and the module passes on the exception's
        // message, which starts with NOT_FOUND, as the error.
        assertTrue(error, error!!.startsWith("NOT_FOUND"))
    }
}
