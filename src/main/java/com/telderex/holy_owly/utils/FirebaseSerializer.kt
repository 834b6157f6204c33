/*
 * Converts arbitrary Kotlin values to and from JSON, and works only with the JSON format because
 * both directions cast to the JSON encoder or decoder. On write, serializeAny turns maps and lists
 * into a JsonElement tree, keeps numbers and booleans as primitives, and turns anything else into
 * its toString text. On read, deserializeJsonElement turns the tree back into String-keyed maps,
 * lists, Long, Double, Boolean, Firestore document references, Timestamps or plain strings.
 */
package com.telderex.holy_owly.utils

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.long
import java.util.Date

object FirebaseSerializer : KSerializer<Any?> {

    /**
     * This descriptor names a class with no elements, so the JSON shape comes from the JsonElement
     * that is written or read, not from the descriptor.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Any")
    override fun serialize(encoder: Encoder, value: Any?) {
        // Throws ClassCastException when used with a non-JSON format, because the element tree
        // needs a JsonEncoder.
        encoder as JsonEncoder
        val jsonElement = serializeAny(value)
        encoder.encodeJsonElement(jsonElement)
    }

    private fun serializeAny(value: Any?): JsonElement {
        return when (value) {
            is Map<*, *> -> {
                // Keys become their toString text, and if two keys give the same text, mapKeys
                // keeps the later entry's value, so one of them is lost.
                JsonObject(value.mapValues { serializeAny(it.value) }.mapKeys { it.key.toString() })
            }
            is List<*> -> {
                JsonArray(value.map { serializeAny(it) })
            }

            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)

            else -> JsonPrimitive(value.toString())
        }
    }
    override fun deserialize(decoder: Decoder): Any? {
        decoder as JsonDecoder
        val jsonElement = decoder.decodeJsonElement()
        return deserializeJsonElement(jsonElement)
    }

    private fun deserializeJsonElement(element: JsonElement): Any? {
        // JSON objects come back as Map<String, Any?> and arrays as List<Any?>, with each element
        // decoded by a recursive call.
        return when (element) {
            is JsonObject -> element.mapValues { deserializeJsonElement(it.value) }
            is JsonArray -> element.map { deserializeJsonElement(it) }
            is JsonPrimitive -> {
                // Order matters: longOrNull is tried first, so every whole-number primitive,
                // including quoted ones like "3", comes back as Long (3 becomes 3L), and other
                // numbers as Double. Then "true" and "false" become Boolean, and other text is
                // checked for a path or a datetime.
                when {
                    element.longOrNull != null -> element.long
                    element.doubleOrNull != null -> element.double
                    element.booleanOrNull != null -> element.boolean
                    element.contentOrNull != null -> {
                        when {
                            element.content == "true" -> {
                                element.boolean
                            }

                            element.content == "false" -> {
                                element.boolean
                            }
                            // Strings starting with "/" are treated as Firestore document paths
                            element.content.take(1) == "/" -> {
                                // Uses the default Firebase app's Firestore instance and builds a
                                // DocumentReference without reading the document; Firestore throws
                                // IllegalArgumentException when the path does not have an even
                                // number of segments.
                                FirebaseFirestore.getInstance().document(element.content)
                            }

                            element.content.isDatetime() -> {
                                // Text in yyyy-MM-dd'T'HH:mm:ss'Z' form is read as a UTC time, and
                                // if toTimestamp returns null the current time is used, so this
                                // branch never yields null.
                                element.content.toTimestamp() ?: Timestamp(Date())
                            }

                            else -> {
                                element.content
                            }
                        }
                    }

                    element.booleanOrNull != null -> element.boolean
                    element.doubleOrNull != null -> element.double
                    element.longOrNull != null -> element.long
                    element.intOrNull != null -> element.int

                    else -> null
                }
            }
        }
    }

}
