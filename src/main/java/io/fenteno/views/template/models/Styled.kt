/*
 * Keeps styles keyed by each component state's value and resolves the style for the current state.
 */
package io.fenteno.views.template.models

import io.fenteno.ext.ComponentState
import kotlinx.serialization.Serializable

@Serializable
abstract class Styled {
    var styles: Map<String, Style>? = null

    var state: ComponentState = ComponentState.normal

    open fun defaultStyle(): Style {
        return styles?.get(ComponentState.normal.value) ?: DefaultStyle()
    }

    open fun style(): Style {
        // A missing entry for the current state falls back to the normal-state entry, then to a
        // new DefaultStyle().
        return styles?.get(state.value) ?: defaultStyle()
    }

    fun hasState(state: ComponentState): Boolean {
        return styles?.get(state.value) != null
    }
}
