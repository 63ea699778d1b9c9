/*
 * A kotlinx.serialization serializer for android.graphics.Rect, written as a structure with four
 * integer fields. The descriptor fixes the element order as bottom, left, right, top. Both
 * serialize and deserialize use indices 0 to 3 in that same order, so the descriptor and the two
 * methods must change together.
 */
package unnamed

import android.graphics.Rect
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object RectSerializer : KSerializer<Rect> {
    override val descriptor = buildClassSerialDescriptor("Rect") {
        element<Int>("bottom")
        element<Int>("left")
        element<Int>("right")
        element<Int>("top")
    }

    override fun serialize(encoder: Encoder, value: Rect) {
        encoder.encodeStructure(descriptor) {
            // The indices must match the element order in the descriptor, or fields will be
            // swapped on read.
            encodeIntElement(descriptor, 0, value.bottom)
            encodeIntElement(descriptor, 1, value.left)
            encodeIntElement(descriptor, 2, value.right)
            encodeIntElement(descriptor, 3, value.top)
        }
    }

    /**
     * Elements may arrive in any order; decodeElementIndex reports which one comes next.
     */
    override fun deserialize(decoder: Decoder): Rect = decoder.decodeStructure(descriptor) {
        // A field that is absent from the input stays at -1.
        var bottom = -1
        var left = -1
        var right = -1
        var top = -1
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> bottom = decodeIntElement(descriptor, index)
                1 -> left = decodeIntElement(descriptor, index)
                2 -> right = decodeIntElement(descriptor, index)
                3 -> top = decodeIntElement(descriptor, index)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw IllegalStateException("Unexpected index: $index")
            }
        }
        // The Rect constructor takes left, top, right, bottom. For example, bottom 40, left 10,
        // right 30, top 20 gives Rect(10, 20, 30, 40).
        Rect(left, top, right, bottom)
    }
}
