@file:JvmName("FirestoreModuleKt")

package com.telderex.holy_owly.modules.firestoreModule

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference

/**
 * This extension function is responsable to
 * normalize a firebase data type to a normal data type
 */
fun Any?.normalizeDataJSON(): Any? {
    return this
        .let { data ->
            if (data is Timestamp)
                // Only seconds are kept: 5 s plus 500000000 ns gives 5000 ms.
                data.seconds * 1000
            else data
        }
        .let { data ->
            if (data is DocumentReference) data.path
            else data
        }
        .let { data ->
            if (data is List<*>) data.normalizeDataJSON()
            else data
        }
        .let { data ->
            if (data is Map<*, *>) data.normalizeDataJSON()
            else data
        }

}

/**
 * This extension function is responsable to
 * convert a MAP of FIREBASE data types to NORMAL data TYPE and returns the NORMALIZED MAP
 */
fun Map<*, *>.normalizeDataJSON(): Map<*, *> {
    return this
        .mapValues { (_, data) ->
            data.normalizeDataJSON()
        }
}

/**
 * This extension function is responsable to
 * convert a LIST of FIREBASE data types to NORMAL data TYPE and returns the NORMALIZED LIST
 */
fun List<*>.normalizeDataJSON(): List<*> {
    return this
        .map { data -> data.normalizeDataJSON() }
}
