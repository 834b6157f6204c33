// Stand-in for the Unity engine's Android player (the engine is not published in any registry and
// is not rebuilt here): a plain view with the members this app calls. It renders no scene; it logs
// what reaches it under the tag "UnityPlayer" and answers the lifecycle as the engine does.
package com.unity3d.player

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.InputEvent
import android.view.MotionEvent
import android.widget.FrameLayout

class UnityPlayer(
    context: Context,
    private val lifecycleEvents: IUnityPlayerLifecycleEvents?,
) : FrameLayout(context) {

    init {
        currentActivity = context as? Activity
    }

    fun resume() = Log.i(TAG, "resume")

    fun pause() = Log.i(TAG, "pause")

    fun lowMemory() = Log.i(TAG, "lowMemory")

    fun configurationChanged(newConfig: Configuration) = Log.i(TAG, "configurationChanged $newConfig")

    fun windowFocusChanged(hasFocus: Boolean) = Log.i(TAG, "windowFocusChanged $hasFocus")

    /** The scene takes every key and touch it is given. */
    fun injectEvent(event: InputEvent?): Boolean {
        Log.i(TAG, "injectEvent $event")
        return true
    }

    override fun onTouchEvent(event: MotionEvent) = injectEvent(event)

    /** The engine reports the unload once it has finished, on the UI thread. */
    fun unload() {
        Log.i(TAG, "unload")
        Handler(Looper.getMainLooper()).post { lifecycleEvents?.onUnityPlayerUnloaded() }
    }

    fun quit() {
        Log.i(TAG, "quit")
        lifecycleEvents?.onUnityPlayerQuitted()
    }

    companion object {
        private const val TAG = "UnityPlayer"

        /** The activity the player was made with. */
        @JvmField
        var currentActivity: Activity? = null

        /** Hands a message to a method of a scene's game object. */
        @JvmStatic
        fun UnitySendMessage(gameObject: String, method: String, message: String) {
            Log.i(TAG, "UnitySendMessage $gameObject.$method($message)")
        }
    }
}
