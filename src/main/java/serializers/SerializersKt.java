/*
 * Static accessors that each return kotlinx.serialization's built-in KSerializer for one type
 * family. Most return a shared serializer object, so repeated calls give the same object.
 * listSerializer and mapSerializer instead build a new wrapper on each call around the serializers
 * passed in. Overloads taking a receiver pass it to Intrinsics.checkNotNullParameter and do nothing
 * else with it, so the receiver only selects the overload.
 */
package serializers;

import kotlin.UByte;
import kotlin.UInt;
import kotlin.ULong;
import kotlin.UShort;
import kotlin.Unit;
import kotlin.jvm.internal.BooleanCompanionObject;
import kotlin.jvm.internal.ByteCompanionObject;
import kotlin.jvm.internal.CharCompanionObject;
import kotlin.jvm.internal.DoubleCompanionObject;
import kotlin.jvm.internal.FloatCompanionObject;
import kotlin.jvm.internal.IntCompanionObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.LongCompanionObject;
import kotlin.jvm.internal.ShortCompanionObject;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.time.Duration;
import kotlin.time.Instant;
import kotlin.uuid.Uuid;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public abstract class SerializersKt {
    public static final KSerializer unsignedSerializer(UByte.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");

        return BuiltinSerializersKt.serializer(UByte.Companion);
    }

    public static final KSerializer unsignedIntSerializer(UInt.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");

        return BuiltinSerializersKt.serializer(UInt.Companion);
    }

    public static final KSerializer unsignedLongSerializer(ULong.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(ULong.Companion);
    }

    public static final KSerializer unsignedShortSerializer(UShort.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(UShort.Companion);
    }

    public static final KSerializer unsignedByteSerializer(UByte.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(UByte.Companion);
    }

    public static final KSerializer stringSerializer() {
        return BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
    }

    public static final KSerializer charSerializer() {
        return BuiltinSerializersKt.serializer(CharCompanionObject.INSTANCE);
    }

    public static final KSerializer doubleSerializer() {
        return BuiltinSerializersKt.serializer(DoubleCompanionObject.INSTANCE);
    }

    public static final KSerializer floatSerializer() {
        return BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE);
    }

    public static final KSerializer longSerializer() {
        return BuiltinSerializersKt.serializer(LongCompanionObject.INSTANCE);
    }

    public static final KSerializer intSerializer() {
        return BuiltinSerializersKt.serializer(IntCompanionObject.INSTANCE);
    }

    /**
     * Each call allocates a new list serializer, so callers wanting reuse must keep the result.
     */
    public static final KSerializer listSerializer(KSerializer elementSerializer) {
        Intrinsics.checkNotNullParameter(elementSerializer, "elementSerializer");
        return BuiltinSerializersKt.ListSerializer(elementSerializer);
    }

    public static final KSerializer shortSerializer() {
        return BuiltinSerializersKt.serializer(ShortCompanionObject.INSTANCE);
    }

    /**
     * A new map serializer is built on every call around the two serializers, in key-then-value order.
     */
    public static final KSerializer mapSerializer(KSerializer keySerializer, KSerializer valueSerializer) {
        Intrinsics.checkNotNullParameter(keySerializer, "keySerializer");
        Intrinsics.checkNotNullParameter(valueSerializer, "valueSerializer");

        return BuiltinSerializersKt.MapSerializer(keySerializer, valueSerializer);
    }

    public static final KSerializer byteSerializer() {
        return BuiltinSerializersKt.serializer(ByteCompanionObject.INSTANCE);
    }

    public static final KSerializer booleanSerializer() {
        return BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE);
    }

    public static final KSerializer nothingSerializer() {
        return BuiltinSerializersKt.NothingSerializer();
    }

    public static final KSerializer unitSerializer() {
        return BuiltinSerializersKt.serializer(Unit.INSTANCE);
    }

    public static final KSerializer charArraySerializer() {
        return BuiltinSerializersKt.CharArraySerializer();
    }

    public static final KSerializer uuidSerializer() {
        return BuiltinSerializersKt.serializer(Uuid.Companion);
    }

    public static final KSerializer urlSerializer(BooleanCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE);
    }

    public static final KSerializer ulongSerializer(ULong.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(ULong.Companion);
    }

    public static final KSerializer uintSerializer(UInt.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(UInt.Companion);
    }

    public static final KSerializer ushortSerializer(UShort.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(UShort.Companion);
    }

    public static final KSerializer ubyteSerializer(UByte.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BuiltinSerializersKt.serializer(UByte.Companion);
    }

    public static final KSerializer inlineSerializer(IntCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");

        return BuiltinSerializersKt.serializer(IntCompanionObject.INSTANCE);
    }

    public static final KSerializer durationSerializer(Duration.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");

        return BuiltinSerializersKt.serializer(Duration.Companion);
    }

    public static final KSerializer localDateSerializer(ShortCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");

        return BuiltinSerializersKt.serializer(ShortCompanionObject.INSTANCE);
    }

    public static final KSerializer instantSerializer(Instant.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");

        return BuiltinSerializersKt.serializer(Instant.Companion);
    }

    public static final KSerializer sortedSetSerializer(Duration.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");

        return BuiltinSerializersKt.serializer(Duration.Companion);
    }
}
