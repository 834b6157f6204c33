/*
 * Serializable component type that adds nothing to ParentComponent except its own serial name.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized data names this class zstack, not Frame.
 */
@SerialName("zstack")
@Serializable
class Frame : ParentComponent()
