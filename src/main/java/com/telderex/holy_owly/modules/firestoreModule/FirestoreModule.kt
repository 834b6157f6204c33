/*
 * Reads and updates Firestore documents through the shared FirebaseFirestore instance and returns
 * results as JSON strings. A single-document read passes the data map through normalizeDataJSON,
 * which turns Timestamps into epoch milliseconds from whole seconds and references into paths. It
 * then converts the map with toJsonElement before encoding. Every method suspends on the Firestore
 * task with await, so failures reach the caller as exceptions.
 */
package com.telderex.holy_owly.modules.firestoreModule

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.telderex.holy_owly.utils.FirebaseSerializer
import com.telderex.holy_owly.utils.toJsonElement
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FirestoreModule(private val currentContext: Context) {
    private val firebaseFirestore = FirebaseFirestore.getInstance()


    /**
     * Method responsable to load any data from an specific document
     */
    suspend fun getDocumentInCollection(collection: String, uid: String): String {
        val documentReference = firebaseFirestore.collection(collection).document(uid)
        val dataResult = documentReference.get().await()
        // A missing document has null data, so this throws an Exception rather than returning an
        // empty result.
        val result = dataResult.data?.normalizeDataJSON()
            ?: throw Exception("Error data not found")
        return Json.encodeToString(result.toJsonElement())
    }

    suspend fun getDocumentsIdsInCollection(collection: String, whereParam: String?): String {
        val firestore = firebaseFirestore.collection(collection)
        // Yields null when the operator is not one of the five handled, so no query is sent.
        val dataResult: QuerySnapshot? = run {
            val querySnapshot: QuerySnapshot?
            if (whereParam == null) {
                querySnapshot = firestore.get().await()
            } else {
                // Format: attribute;operator;type;value
                val param = whereParam.split(";")
                val attrName = param[0]
                val operator = param[1]
                val typeValue = param[2]
                val value = param[3]

                // toInt and toFloat throw on malformed numbers, while toBoolean gives false for
                // anything other than "true" in any letter case.
                val convertedValue = when (typeValue) {
                    "int" -> value.toInt()
                    "float" -> value.toFloat()
                    "bool" -> value.toBoolean()
                    else -> value
                }
                val query = when (operator) {
                    "==" -> firestore.whereEqualTo(attrName, convertedValue)
                    ">" -> firestore.whereGreaterThan(attrName, convertedValue)
                    "<" -> firestore.whereLessThan(attrName, convertedValue)
                    ">=" -> firestore.whereGreaterThanOrEqualTo(attrName, convertedValue)
                    "<=" -> firestore.whereLessThanOrEqualTo(attrName, convertedValue)
                    else -> null
                }
                querySnapshot = query?.get()?.await()
            }


            querySnapshot
        }
        // Each entry is the full document path, such as "users/abc", not just the id; a null
        // snapshot leaves the list null.
        val response = dataResult?.documents?.map { it.reference.path }
        return Json.encodeToString(response.toJsonElement())

    }

    /**
     * Method responsable to update any param from an specific document
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun updateDocumentInCollection(
        collection: String,
        uid: String,
        params: String
    ): Boolean {
        val firestore = firebaseFirestore.collection(collection).document(uid)
        val documentMap = Json.decodeFromString(FirebaseSerializer, params) as Map<String, Any?>
        // A Firestore update fails on a missing document rather than creating it, so await throws
        // and true is returned only on success.
        firestore.update(documentMap).await()
        return true
    }


    companion object {
        const val MODULE_NAME = "FirestoreModule"
    }
}
