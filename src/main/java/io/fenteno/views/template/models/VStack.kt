/*
 * Declares a Stack subclass that serializes and deserializes under the type tag "vstack".
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vstack")
class VStack: Stack()
