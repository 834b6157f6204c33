/*
 * Serializable Stack subtype with no members of its own.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized data identifies this class by the name hstack.
 */
@SerialName("hstack")
@Serializable
class HStack : Stack()
