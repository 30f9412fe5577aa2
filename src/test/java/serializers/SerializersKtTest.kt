/*
 * Round-trips values through the kotlinx Json encoder with each SerializersKt accessor and checks
 * the exact encoded text, so both the format and lossless decoding are covered.
 */
package serializers

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SerializersKtTest {
    @Suppress("UNCHECKED_CAST")
    private fun <T> roundTrip(serializer: KSerializer<*>, value: T): String {
        val typed = serializer as KSerializer<T>
        val encoded = Json.encodeToString(typed, value)
        assertEquals(value, Json.decodeFromString(typed, encoded))
        return encoded
    }

    @Test
    fun accessorsEncodeAndDecodeThroughKotlinxSerialization() {
        assertEquals("\"push\"", roundTrip(SerializersKt.stringSerializer(), "push"))
        assertEquals("42", roundTrip(SerializersKt.intSerializer(), 42))
        // UInt.MAX_VALUE encodes as 4294967295, not as the signed -1.
        assertEquals("4294967295", roundTrip(SerializersKt.unsignedIntSerializer(UInt), UInt.MAX_VALUE))
        // Duration is encoded as an ISO-8601 string: 90 seconds becomes "PT1M30S".
        assertEquals("\"PT1M30S\"", roundTrip(SerializersKt.durationSerializer(Duration), 90.seconds))
        assertEquals("[1,2]", roundTrip(SerializersKt.listSerializer(SerializersKt.intSerializer()), listOf(1, 2)))
        val map = SerializersKt.mapSerializer(SerializersKt.stringSerializer(), SerializersKt.intSerializer())
        assertEquals("{\"a\":1}", roundTrip(map, mapOf("a" to 1)))

        // Passing null where the Duration companion is expected raises NullPointerException.
        assertThrows(NullPointerException::class.java) { SerializersKt.durationSerializer(null) }
    }
}
