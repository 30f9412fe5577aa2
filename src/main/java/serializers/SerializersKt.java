/*
 * Static accessors that each return a b_2 instance for one type family. Most return a shared
 * static field of an f8 class, so repeated calls give the same object. listSerializer and
 * mapSerializer instead build a new wrapper on each call around the serializers passed in.
 * Overloads taking a receiver pass it to q_2.e and do nothing else with it, so the receiver only
 * selects the overload.
 */
package serializers;

import b8.b_2;

import f8.a0_2;
import f8.a1_2;
import f8.c1_2;
import f8.c_2;
import f8.d0_2;
import f8.d1_2;
import f8.e_2;
import f8.f1_2;
import f8.f_2;
import f8.g0_2;
import f8.g1_2;
import f8.h_2;
import f8.i1_2;
import f8.i_2;
import f8.j1_2;
import f8.k_2;
import f8.l1_2;
import f8.l_2;
import f8.m0_2;
import f8.m1_2;
import f8.n1_2;
import f8.p_2;
import f8.r_2;
import f8.u_2;
import f8.v_2;
import f8.y0_2;
import f8.z0_2;

import h7.d_2;
import h7.i0_2;
import h7.q_2;
import h7.s_2;

import t6.b0_2;
import t6.e0_2;
import t6.h0_2;
import t6.x_2;
import t6.z_2;

public abstract class SerializersKt {
    public static final b_2 unsignedSerializer(x_2.a_2 receiver) {
        q_2.e(receiver, "<this>");

        return d1_2.a;
    }

    public static final b_2 unsignedIntSerializer(z_2.a_2 receiver) {
        q_2.e(receiver, "<this>");

        return g1_2.a;
    }

    public static final b_2 unsignedLongSerializer(b0_2.a_2 receiver) {
        q_2.e(receiver, "<this>");
        return j1_2.a;
    }

    public static final b_2 unsignedShortSerializer(e0_2.a_2 receiver) {
        q_2.e(receiver, "<this>");
        return m1_2.a;
    }

    /**
     * Unlike the other accessors, this one reads the static field b rather than a or c.
     */
    public static final b_2 unsignedByteSerializer(h0_2 receiver) {
        q_2.e(receiver, "<this>");
        return n1_2.b;
    }

    public static final b_2 stringSerializer() {
        return e_2.c;
    }

    public static final b_2 charSerializer() {
        return h_2.c;
    }

    public static final b_2 doubleSerializer() {
        return k_2.c;
    }

    public static final b_2 floatSerializer() {
        return p_2.c;
    }

    public static final b_2 longSerializer() {
        return u_2.c;
    }

    public static final b_2 intSerializer() {
        return a0_2.c;
    }

    /**
     * Each call allocates a new c_2, so callers wanting reuse must keep the result.
     */
    public static final b_2 listSerializer(b_2 elementSerializer) {
        q_2.e(elementSerializer, "elementSerializer");
        return new c_2(elementSerializer);
    }

    public static final b_2 shortSerializer() {
        return g0_2.c;
    }

    /**
     * A new d0_2 is built on every call around the two serializers, in key-then-value order.
     */
    public static final b_2 mapSerializer(b_2 keySerializer, b_2 valueSerializer) {
        q_2.e(keySerializer, "keySerializer");
        q_2.e(valueSerializer, "valueSerializer");

        return new d0_2(keySerializer, valueSerializer);
    }

    public static final b_2 byteSerializer() {
        return m0_2.a;
    }

    public static final b_2 booleanSerializer() {
        return y0_2.c;
    }

    public static final b_2 nothingSerializer() {
        return c1_2.c;
    }

    public static final b_2 unitSerializer() {
        return f1_2.c;
    }

    public static final b_2 charArraySerializer() {
        return i1_2.c;
    }

    public static final b_2 uuidSerializer() {
        return l1_2.c;
    }

    /**
     * h7.c_2 is written out in full because the imported simple name c_2 refers to f8.c_2.
     */
    public static final b_2 urlSerializer(h7.c_2 receiver) {
        q_2.e(receiver, "<this>");
        return f_2.a;
    }

    public static final b_2 ulongSerializer(d_2 receiver) {
        q_2.e(receiver, "<this>");
        return i_2.a;
    }

    public static final b_2 uintSerializer(h7.f_2 receiver) {
        q_2.e(receiver, "<this>");
        return l_2.a;
    }

    public static final b_2 ushortSerializer(h7.k_2 receiver) {
        q_2.e(receiver, "<this>");
        // f8.q_2 is qualified because the simple name q_2 is taken by the h7.q_2 import.
        return f8.q_2.a;
    }

    public static final b_2 ubyteSerializer(h7.l_2 receiver) {
        q_2.e(receiver, "<this>");
        return v_2.a;
    }

    public static final b_2 inlineSerializer(h7.p_2 receiver) {
        q_2.e(receiver, "<this>");

        // Qualified because the imported b0_2 is t6.b0_2.
        return f8.b0_2.a;
    }

    public static final b_2 durationSerializer(s_2 receiver) {
        q_2.e(receiver, "<this>");

        // Qualified because the imported h0_2 is t6.h0_2, which unsignedByteSerializer takes as
        // its receiver.
        return f8.h0_2.a;
    }

    /**
     * h7.h0_2 is spelled out because of the same clash with t6.h0_2.
     */
    public static final b_2 localDateSerializer(h7.h0_2 receiver) {
        q_2.e(receiver, "<this>");

        return z0_2.a;
    }

    public static final b_2 instantSerializer(i0_2 receiver) {
        q_2.e(receiver, "<this>");

        return a1_2.a;
    }

    /**
     * q7.a_2.a_3 is fully qualified because nothing from q7 is imported.
     */
    public static final b_2 sortedSetSerializer(q7.a_2.a_3 receiver) {
        q_2.e(receiver, "<this>");

        return r_2.a;
    }
}
