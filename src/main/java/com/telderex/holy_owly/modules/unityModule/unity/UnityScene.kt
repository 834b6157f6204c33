/*
 * Process-wide mutable holder for the Unity player and its launched flag.
 */
package com.telderex.holy_owly.modules.unityModule.unity

import com.unity3d.player.UnityPlayer

class UnityScene {
    companion object {
        var mUnityPlayer: UnityPlayer? = null
        var isUnityPlayerLaunched = false
    }
}
