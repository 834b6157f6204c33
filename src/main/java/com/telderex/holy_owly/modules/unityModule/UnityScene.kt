/*
 * Defines a closed set of three singleton scenes, and getScene maps each one to a fixed snake_case
 * name without needing an else branch.
 */
package com.telderex.holy_owly.modules.unityModule

sealed class UnityScene {
    object Moon : UnityScene()
    object TravelDiary : UnityScene()
    object MentalMaths : UnityScene()


    fun getScene(): String {
        return when (this) {
            is Moon -> "moon"
            is TravelDiary -> "travel_diary"
            is MentalMaths -> "mental_maths"
        }
    }
}
