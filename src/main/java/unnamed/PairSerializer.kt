/*
 * Serializes a value through the wrapped serializer, and on decoding also keeps a second value
 * derived from the same JSON. deserialize reads the element once, decodes it and passes it to f,
 * returning both as a pair. serialize writes only the first value. Decoding requires a
 * JsonDecoder.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement

class PairSerializer(
    private val serializer: KSerializer<Any>,
    private val f: (JsonElement) -> Any
) : KSerializer<Pair<Any, Any>> {
    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun deserialize(decoder: Decoder): Pair<Any, Any> {
        decoder as JsonDecoder
        val element = decoder.decodeJsonElement()
        return Json.decodeFromJsonElement(serializer, element) to f(element)
    }

    override fun serialize(encoder: Encoder, value: Pair<Any, Any>) {
        serializer.serialize(encoder, value.first)
    }
}
