// Small working replacement for Cloud Firestore, which no registry serves: an in-memory database
// with only the members FirestoreModule, FirestoreModuleKt and FirebaseSerializer call, plus
// DocumentReference.set to put documents in. Its tasks are real play-services tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {

    /** Each document's fields, by path ("collection/id"). */
    internal val documents = ConcurrentHashMap<String, Map<String, Any?>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath.trim('/'))

    /** A document by its path; a leading "/" is ignored. */
    fun document(documentPath: String) = DocumentReference(this, documentPath.trim('/'))

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(this, firestore.documents[path]))

    fun set(data: Map<String, Any?>): Task<Void> {
        firestore.documents[path] = HashMap(data)
        return Tasks.forResult(null)
    }

    /** Merges the fields into the document; fails when there is no document. */
    fun update(data: Map<String, Any?>): Task<Void> {
        firestore.documents.computeIfPresent(path) { _, fields -> fields + data }
            ?: return Tasks.forException(IllegalStateException("NOT_FOUND: No document to update: $path"))
        return Tasks.forResult(null)
    }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path

    override fun hashCode() = path.hashCode()
}

/** A document as read: data is null when there is no document. */
class DocumentSnapshot internal constructor(val reference: DocumentReference, val data: Map<String, Any?>?)

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

/**
 * The documents of one collection whose fields pass every filter. Numbers compare by value,
 * whatever their type.
 */
open class Query internal constructor(
    protected val firestore: FirebaseFirestore,
    protected val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean>,
) {
    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(
        firestore.documents.entries
            .filter { (path, fields) -> path.substringBeforeLast('/') == collectionPath && filters.all { it(fields) } }
            .sortedBy { it.key }
            .map { (path, fields) -> DocumentSnapshot(DocumentReference(firestore, path), fields) }
    ))

    fun whereEqualTo(field: String, value: Any?) = where(field, value) { it == 0 }
    fun whereGreaterThan(field: String, value: Any) = where(field, value) { it > 0 }
    fun whereLessThan(field: String, value: Any) = where(field, value) { it < 0 }
    fun whereGreaterThanOrEqualTo(field: String, value: Any) = where(field, value) { it >= 0 }
    fun whereLessThanOrEqualTo(field: String, value: Any) = where(field, value) { it <= 0 }

    private fun where(field: String, value: Any?, accept: (Int) -> Boolean) =
        Query(firestore, collectionPath, filters + { fields -> compare(fields[field], value)?.let(accept) ?: false })

    /** Null when the two values are of kinds that do not compare. */
    private fun compare(stored: Any?, value: Any?): Int? = when {
        stored is Number && value is Number -> stored.toDouble().compareTo(value.toDouble())
        stored is Comparable<*> && value != null && stored::class == value::class ->
            @Suppress("UNCHECKED_CAST") (stored as Comparable<Any>).compareTo(value)
        else -> if (stored == value) 0 else null
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath, emptyList()) {

    fun document(documentPath: String) = DocumentReference(firestore, "$collectionPath/${documentPath.trim('/')}")
}
