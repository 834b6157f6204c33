/*
 * Turns plain Kotlin values into kotlinx JsonElement trees: Any?.toJsonElement picks a branch by
 * runtime type, and the collection and map overloads call it again for each element.
 */
package com.telderex.holy_owly.utils

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun Collection<*>.toJsonElement(): JsonElement = JsonArray(this.mapNotNull { it.toJsonElement() })

fun List<*>.toJsonElement(): JsonElement = JsonArray(this.mapNotNull { it.toJsonElement() })

/**
 * Entries whose key is not a String are dropped, not converted.
 */
fun Map<*, *>.toJsonElement(): JsonElement = JsonObject(this.mapNotNull {
    (it.key as? String)?.let { key ->
        key to it.value.toJsonElement()
    }
}.toMap())

fun convertDoubleToLong(doubleValue: Double): Number {
    // For example, 3.0 becomes 3L and 2.5 stays 2.5, while 1e20 fails the round-trip check and
    // stays Double.
    return if (doubleValue.toLong().toDouble() == doubleValue) {
        // Double value has no decimal part, convert to Long
        doubleValue.toLong()
    } else {
        // Double value has decimal part, keep it as is
        doubleValue
    }
}

fun Any?.toJsonElement(): JsonElement {
    return when (this) {
        is Map<*, *> -> this.toJsonElement()
        is List<*> -> this.toJsonElement()
        is Collection<*> -> this.toJsonElement()
        is Long -> JsonPrimitive(this)
        is Int -> JsonPrimitive(this)
        is Double -> JsonPrimitive(convertDoubleToLong(this))
        is Float -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        // Because null maps to JsonNull and no branch returns null, mapNotNull in the overloads
        // drops nothing.
        null -> JsonNull
        else -> JsonPrimitive(this.toString())
    }
}
