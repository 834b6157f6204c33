// Stand-in for Cloud Functions for Firebase, the functions host, which no registry serves: only the
// members SpeechToTextService calls, plus register(), which plays deploying a function. The
// functions themselves are server code, not this app's: whoever runs the app registers them.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class FirebaseFunctions private constructor() {

    private val functions = ConcurrentHashMap<String, (Any?) -> Any?>()

    /** Deploys a function under a name: it takes the call's data and answers the result's data. */
    fun register(name: String, function: (Any?) -> Any?) {
        functions[name] = function
    }

    fun getHttpsCallable(name: String) = HttpsCallableReference { data ->
        val function = functions[name]
            ?: return@HttpsCallableReference Tasks.forException(IllegalArgumentException("NOT_FOUND: no function $name"))
        Tasks.call(host) { HttpsCallableResult(function(data)) }
    }

    companion object {
        private val host = Executors.newCachedThreadPool()
        private val regions = ConcurrentHashMap<String, FirebaseFunctions>()

        @JvmStatic
        fun getInstance(region: String): FirebaseFunctions = regions.getOrPut(region) { FirebaseFunctions() }
    }
}

/** A function that can be called by name. */
class HttpsCallableReference internal constructor(private val run: (Any?) -> Task<HttpsCallableResult>) {
    fun call(data: Any?) = run(data)
}

class HttpsCallableResult(val data: Any?)
