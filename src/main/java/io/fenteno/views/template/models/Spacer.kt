/*
 * Serialized under the name "spacer"; it counts as sized on either axis once its current style
 * sets a size.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("spacer")
class Spacer : Component() {
    override fun hasWidth(): Boolean = super.hasWidth() || style().size != null
    override fun hasHeight(): Boolean = super.hasHeight() || style().size != null
}
