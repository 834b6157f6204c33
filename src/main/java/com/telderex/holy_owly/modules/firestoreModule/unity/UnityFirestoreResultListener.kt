/*
 * Receives a Firestore request's outcome as a response string or an error string.
 */
package com.telderex.holy_owly.modules.firestoreModule.unity

interface UnityFirestoreResultListener {
    fun onResultReceived(response: String?, error: String?)
}
