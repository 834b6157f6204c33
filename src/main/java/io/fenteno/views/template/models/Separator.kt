/*
 * Serializable "separator" component that also counts as having a height and a width whenever its
 * style sets a thickness.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("separator")
data class Separator(
    @SerialName("is_horizontal") val isHorizontal: Boolean? = null,
) : Component() {

    /**
     * A thickness alone is enough, even when the base check finds no height.
     */
    override fun hasHeight(): Boolean {
        return super.hasHeight()  || style().thickness != null
    }

    override fun hasWidth(): Boolean {
        return super.hasWidth() || style().thickness != null
    }
}
