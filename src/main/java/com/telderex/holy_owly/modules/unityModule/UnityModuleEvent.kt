/*
 * Defines a closed set of event objects, each pairing a constant key with a string value. The
 * companion lists them through reflection and flattens them into a key-to-value map, for example
 * GO_TO_MISSIONS_EVENT_NAME to goToMissions.
 */
package com.telderex.holy_owly.modules.unityModule

sealed class UnityModuleEvent(val key: String, val value: String) {
    object OnIsUnityLaunched: UnityModuleEvent("IS_UNITY_LAUNCHED_EVENT_NAME", "onIsUnityLaunched")
    object OnUnityClosed: UnityModuleEvent("UNITY_CLOSED_EVENT_NAME", "onUnityClosed")
    object GetMoonData: UnityModuleEvent("GET_MOON_DATA_EVENT_NAME", "getMoonData")
    object UpdateWashMoon: UnityModuleEvent("UPDATE_WASH_MOON_EVENT_NAME", "updateWashMoon")
    object UpdatePetMoon: UnityModuleEvent("UPDATE_PET_MOON_EVENT_NAME", "updatePetMoon")
    object UpdateFeedMoon: UnityModuleEvent("UPDATE_FEED_MOON_EVENT_NAME", "updateFeedMoon")
    object UpdateTutoMoon: UnityModuleEvent("UPDATE_TUTO_MOON_EVENT_NAME", "updateTutoMoon")
    object UpdateAccessoriesMoon: UnityModuleEvent("UPDATE_ACCESSORIES_MOON_EVENT_NAME", "updateAccessoriesMoon")
    object UpdateColorMoon: UnityModuleEvent("UPDATE_COLOR_MOON_EVENT_NAME", "updateColorMoon")
    object UpdateColorsAvailableMoon: UnityModuleEvent("UPDATE_COLORS_AVAILABLE_MOON_EVENT_NAME", "updateColorsAvailableMoon")
    object GoToMissions: UnityModuleEvent("GO_TO_MISSIONS_EVENT_NAME", "goToMissions")

    /**
     * Every subclass must be an object, because values() casts each objectInstance and that is
     * null for a non-object subclass, so the cast would throw.
     */
    companion object {
        // Collects the singleton instance of every sealed subclass via reflection
        fun values(): List<UnityModuleEvent> = UnityModuleEvent::class.sealedSubclasses.map { it.objectInstance as UnityModuleEvent }
        /**
         * All keys are currently distinct, so the map keeps one entry per event; a repeated key
         * would keep only the last listed value.
         */
        fun valuesToMap(): Map<String, String> = values().associate { it.key to it.value }
    }

}
