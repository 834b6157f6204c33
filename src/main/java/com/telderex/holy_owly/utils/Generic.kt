package com.telderex.holy_owly.utils

import kotlinx.serialization.Serializable

/**
 * Values in extensions go through FirebaseSerializer, so they decode to Long, Double, Boolean,
 * DocumentReference, Timestamp or String.
 */
@Serializable
data class Generic<T>(
    val data: T? = null,
    val extensions: Map<String, @Serializable(with = FirebaseSerializer::class) Any?>? = null,
)
