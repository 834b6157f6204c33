/*
 * Holds one serializable template action; every field defaults to null, so keys missing from the
 * input decode as null.
 */
package io.fenteno.views.template.models

import io.fenteno.ext.ActionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Action(
    val type: ActionType? = null,
    @SerialName("plan_vendor_id") val planVendorId: String? = null,
    @SerialName("presentation_vendor_id") val presentationVendorId: String? = null,
    val title: String? = null,
    val url: String? = null,
)
