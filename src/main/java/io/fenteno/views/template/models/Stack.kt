/*
 * Sealed, serializable parent-component base, so kotlinx serialization can resolve each stack
 * subtype.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.Serializable

@Serializable
sealed class Stack : ParentComponent()
