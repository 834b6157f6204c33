/*
 * Wraps FirestoreModule calls for a Unity caller. Each public method starts a coroutine on an
 * IO-backed scope, awaits the matching FirestoreModule call and reports back through a
 * UnityFirestoreResultListener as a (response, error) pair. With a null context no FirestoreModule
 * exists, so calls finish without reaching Firestore. The SupervisorJob keeps one failed request
 * from cancelling the others. Listeners are invoked from the IO dispatcher's threads, not the
 * caller's thread.
 */
package com.telderex.holy_owly.modules.firestoreModule.unity

import android.content.Context
import com.telderex.holy_owly.modules.firestoreModule.FirestoreModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UnityFirestoreModule(private val context: Context?) {

    /**
     * Null when context is null; every call then gets a null result from the safe call.
     */
    private val firestoreModule = context?.let { FirestoreModule(it) }

    private val firestoreModuleScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getDocumentInCollection(
        collection: String,
        uid: String,
        listener: UnityFirestoreResultListener,
    ) {
        firestoreModuleScope.launch {
            try {
                val response = firestoreModule?.getDocumentInCollection(
                    collection,
                    uid,
                )
                // A null response, for example with no context, still arrives with a null error,
                // so the listener can receive two nulls.
                listener.onResultReceived(response, null)
            } catch (ex: Exception) {
                // An exception without a message yields an empty error string rather than null.
                listener.onResultReceived(null, ex.localizedMessage ?: "");
            }
        }
    }

    fun getDocumentsIdsInCollection(
        collection: String,
        whereParam: String?,
        listener: UnityFirestoreResultListener,
    ) {
        firestoreModuleScope.launch {
            try {
                val response = firestoreModule?.getDocumentsIdsInCollection(
                    collection,
                    whereParam,
                )
                listener.onResultReceived(response, null)
            } catch (ex: Exception) {
                listener.onResultReceived(null, ex.localizedMessage ?: "");
            }
        }
    }

    fun updateDocumentInCollection(
        collection: String,
        uid: String,
        params: String,
        listener: UnityFirestoreResultListener,
    ) {
        firestoreModuleScope.launch {
            try {
                val response = firestoreModule?.updateDocumentInCollection(
                    collection,
                    uid,
                    params,
                )

                // Only an explicit true counts as success. False, or null with no context, reports
                // the JSON error below, while a thrown exception reports a plain message instead.
                if (response == true) {
                    listener.onResultReceived("{\"success\":true}", null)
                } else {
                    listener.onResultReceived(null, "{\"error\": \"not updated\"}")
                }

            } catch (ex: Exception) {
                listener.onResultReceived(null, ex.localizedMessage ?: "");
            }
        }
    }

    companion object {

        const val MODULE_NAME = "UnityFirestoreModule"

    }

}
