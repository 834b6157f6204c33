/*
 * Calls the speechToTextCall Firebase callable function in the europe-west1 region with a file
 * URL, a language and a reference text, and returns its result as a JSON string. The delegate
 * hears progression 0.0 just before the call and 1.0 after the call returns.
 */
package com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService

import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await

class SpeechToTextService(private val delegate: SpeechToTextServiceDelegate?) {

  /**
   * Created on first use, so building the service does not touch Firebase Functions.
   */
  private val firebaseFunctions by lazy {
    FirebaseFunctions.getInstance("europe-west1")
  }

  companion object {
    const val TAG = "SpeechToTextService"
  }

  suspend fun processSpeechToText(fileUrl: String, language: String, referenceText: String): String {
    delay(1_000) // wait one second before calling the function
    Log.i(TAG, "World!")

    val data = hashMapOf(
      "fileUrl" to fileUrl,
      "language" to language,
      "referenceText" to referenceText
    )

    delegate?.requestStatusUpdated(
      SpeechToTextStatus(
        progression = 0.0
      )
    )

    // The callable's data is cast to a string-keyed map, and await suspends until the function
    // answers.
    val result = firebaseFunctions.getHttpsCallable("speechToTextCall").call(data)
      .continueWith { task ->
        @Suppress("UNCHECKED_CAST")
        val result = task.result?.data as Map<String, *>
        return@continueWith result
      }.await()

    Log.i(TAG, result.toString())

    delegate?.requestStatusUpdated(
      SpeechToTextStatus(
        progression = 1.0
      )
    )

    val mapper = ObjectMapper()

    // Jackson serializes the returned map back into JSON text for the caller.
    val jsonResult = mapper.writeValueAsString(result)

    Log.i(TAG, jsonResult)

    return jsonResult
  }
}
