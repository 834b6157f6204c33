// Stand-in for the Unity engine's Android player API, which is not published in any registry: only
// what this app calls. See UnityPlayer.kt and the README.
package com.unity3d.player

/**
 * Told by the player when it has quit or unloaded.
 */
interface IUnityPlayerLifecycleEvents {
    fun onUnityPlayerUnloaded()
    fun onUnityPlayerQuitted()
}
