/*
 * Connects the platform Base64 encoder and decoder to BaseCodec's buffered scheme. Each chunk is
 * converted in one call and appended to the shared CodecState buffer at pos. A negative length
 * only sets eof.
 */
package com.renrivik.blurone.codec;

import android.util.Base64;

/**
 * Standard Base64 alphabet, no line breaks. BaseCodec hands each call the whole input, then -1
 * for the end.
 */
public class Base64Codec extends BaseCodec {

    public Base64Codec() {
        super(3, 4, 0, 0);
    }

    @Override
    void encodeBuffered(byte[] in, int inPos, int inAvail, CodecState context) {
        if (inAvail < 0) {
            context.eof = true;
            return;
        }
        // NO_WRAP keeps the output on a single line. An empty chunk still goes through put and
        // leaves pos unchanged.
        put(Base64.encode(in, inPos, inAvail, Base64.NO_WRAP), context);
    }

    @Override
    void decodeBuffered(byte[] in, int inPos, int inAvail, CodecState context) {
        if (inAvail < 0) {
            context.eof = true;
            return;
        }
        // DEFAULT decoding throws IllegalArgumentException on malformed Base64 and does not return
        // partial bytes.
        put(Base64.decode(in, inPos, inAvail, Base64.DEFAULT), context);
    }

    private void put(byte[] out, CodecState context) {
        byte[] buffer = ensureCapacity(out.length, context);
        // The capacity request repeats until the buffer holds pos plus the new bytes, so the copy
        // below stays in bounds.
        while (buffer.length < context.pos + out.length) {
            buffer = ensureCapacity(out.length, context);
        }
        System.arraycopy(out, 0, buffer, context.pos, out.length);
        context.pos += out.length;
    }

    @Override
    protected boolean isInAlphabet(byte octet) {
        // The padding character '=' is not counted as part of the alphabet here.
        return (octet >= 'A' && octet <= 'Z') || (octet >= 'a' && octet <= 'z')
                || (octet >= '0' && octet <= '9') || octet == '+' || octet == '/';
    }
}
