/*
 * Defines a serializable Component that carries a video URL, a mute flag and a content mode,
 * tagged "video".
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("video")
data class Video(
    @SerialName("video_url") val videoUrl: String? = null,
    @SerialName("is_muted") val isMuted: Boolean? = null,
    @SerialName("content_mode") val contentMode: String? = null,
) : Component()
