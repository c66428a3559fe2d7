/*
 * Turns a license payload into stable UTF-8 bytes: it encodes the payload to a JSON string, parses
 * that into a tree, re-keys every object in ascending order and writes the tree out again.
 */
package license

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Canonical-JSON encoding of a [LicensePayload]: serialize with `kotlinx.serialization`,
 * then re-emit with object keys in ascending order.
 */
object CanonicalJson {
    fun encode(license: LicensePayload): ByteArray {
        // Only object keys are reordered; array elements keep their order.
        val tree = toJsonElement(json, license).sortKeys()
        return json.encodeToString(JsonElement.serializer(), tree).toByteArray(Charsets.UTF_8)
    }

    /**
     * Fields at their default values are always written and null fields are dropped, so a null and
     * an absent optional field give the same bytes.
     */
    private val json = Json { encodeDefaults = true; explicitNulls = false }

    private fun toJsonElement(json: Json, license: LicensePayload): JsonElement =
        json.parseToJsonElement(json.encodeToString(LicensePayload.serializer(), license))

    /** Recursively re-key every [JsonObject] in ascending key order. */
    private fun JsonElement.sortKeys(): JsonElement = when (this) {
        is JsonObject -> buildJsonObject { entries.sortedBy { it.key }.forEach { (k, v) -> put(k, v.sortKeys()) } }
        is JsonArray -> buildJsonArray { forEach { add(it.sortKeys()) } }
        is JsonPrimitive -> this
    }
}
