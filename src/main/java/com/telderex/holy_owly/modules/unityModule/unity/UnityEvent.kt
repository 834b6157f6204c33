/*
 * Messages sent to Unity, each with a method name and an optional argument.
 */
package com.telderex.holy_owly.modules.unityModule.unity

sealed class UnityEvent(val message: String, val value: String?) {
    class GetMoonStatus(message: String?): UnityEvent("getMoonStatus", message)
}
