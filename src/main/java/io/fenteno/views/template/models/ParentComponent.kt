/*
 * Sealed serializable base for components that hold a list of child components and expose it
 * without null entries.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.Serializable

/**
 * A parent component.
 */
@Serializable
sealed class ParentComponent : Component() {

    internal var components: List<Component?>? = null

    fun components(): List<Component> {
        // A null list gives an empty list, and null entries are dropped: [a, null, b] returns [a,
        // b].
        return components?.filterNotNull() ?: emptyList()
    }
}
