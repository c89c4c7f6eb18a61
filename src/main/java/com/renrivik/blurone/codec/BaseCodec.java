/*
 * Shared engine for block-based text codecs: subclasses supply encodeBuffered, decodeBuffered and
 * isInAlphabet, while encode and decode drive them. Each call gets a fresh CodecState and is
 * called first with the whole input, then with an inAvail of -1 as the end marker. Subclasses
 * write output into the state's growable buffer through ensureCapacity, and readResults copies it
 * out and drops the buffer once fully read. Line length is fixed at construction, rounded down to
 * whole encoded blocks.
 */
package com.renrivik.blurone.codec;

import java.util.Arrays;

public abstract class BaseCodec {


    /**
     * Per-call scratch state: buffer holds output, pos is the next write index and readPos the
     * next read index, so pos minus readPos is the unread output; the other fields are not read in
     * this class except by toString.
     */
    static class CodecState {


        byte[] buffer;


        int pos;


        int readPos;


        int currentLinePos;


        int modulus;
        boolean eof;


        int intWorkArea;


        long longWorkArea;

        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, " +
                            "modulus=%s, pos=%s, readPos=%s]", this.getClass().getSimpleName(), Arrays.toString(buffer),
                    currentLinePos, eof, intWorkArea,
                    longWorkArea, modulus, pos, readPos);
        }
    }


    /**
     * ASCII code of '='.
     */
    protected final byte PAD = 61;

    private final int UNENCODED_BLOCK_SIZE;


    private final int ENCODED_BLOCK_SIZE;


    protected final int lineLength;

    private final int lineSeparatorSize;

    /**
     * Allocates the default-size buffer on first use and resets both indices; otherwise doubles
     * the length and keeps the existing bytes and indices, e.g. 8192 becomes 16384.
     */
    private byte[] ensureBuffer(CodecState context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;

        } else {
            byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }


    int available(CodecState context) {
        return context.buffer != null ? context.pos - context.readPos : 0;
    }


    /**
     * Encodes, then reads the resulting bytes back as UTF-8 text; null input yields null.
     */
    public String encodeToString(byte[] pArray) {
        return StringCodec.bytesToUtf8(encode(pArray));
    }


    abstract void encodeBuffered(byte[] in, int inPos, int inAvail, CodecState context);

    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Returns the current buffer when pos plus minCapacity fits; otherwise the length is doubled
     * once per call.
     */
    protected byte[] ensureCapacity(int minCapacity, CodecState context) {
        if (context.buffer == null) {
            return ensureBuffer(context);

        } else if (context.buffer.length >= context.pos + minCapacity) {
            return context.buffer;

        } else {
            return ensureBuffer(context);
        }
    }

    /**
     * Converts the text to UTF-8 bytes first; null gives null and an empty string gives an empty
     * array back.
     */
    public byte[] decodeString(String pArray) {
        return decode(StringCodec.stringToUtf8Bytes(pArray));
    }


    abstract void decodeBuffered(byte[] in, int inPos, int inAvail, CodecState context);


    /**
     * Null or empty input is returned as is, not copied.
     */
    public byte[] decode(byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final CodecState context = new CodecState();
        decodeBuffered(pArray, 0, pArray.length, context);
        decodeBuffered(pArray, 0, -1, context); // Notify decoder of EOF.
        // readPos is still 0 here, so pos is the full output size; if the decoder wrote nothing,
        // buffer stays null and an empty array is returned.
        final byte[] result = new byte[context.pos];
        readResults(result, 0, result.length, context);
        return result;
    }


    /**
     * Chunking is on only when both lineLength and lineSeparatorSize are positive. lineLength is
     * then rounded down to a multiple of encodedBlockSize, e.g. 77 with blocks of 4 gives 76;
     * otherwise it is 0.
     */
    protected BaseCodec(final int unencodedBlockSize, final int encodedBlockSize,
                        final int lineLength, final int lineSeparatorSize) {
        this.UNENCODED_BLOCK_SIZE = unencodedBlockSize;
        this.ENCODED_BLOCK_SIZE = encodedBlockSize;
        final boolean useChunking = lineLength > 0 && lineSeparatorSize > 0;
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.lineSeparatorSize = lineSeparatorSize;
    }


    /**
     * Copies at most bAvail unread bytes into b and advances readPos. Once everything is consumed
     * the buffer is dropped, so a later call returns -1 if eof is set, otherwise 0.
     */
    int readResults(final byte[] b, final int bPos, final int bAvail, final CodecState context) {
        if (context.buffer != null) {
            final int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            if (context.readPos >= context.pos) {
                context.buffer = null; // everything read, release the buffer
            }
            return len;
        }
        return context.eof ? -1 : 0;
    }


    /**
     * Unlike decode, the output size here is pos minus readPos, the unread byte count.
     */
    public byte[] encode(byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final CodecState context = new CodecState();
        encodeBuffered(pArray, 0, pArray.length, context);
        encodeBuffered(pArray, 0, -1, context); // Notify encoder of EOF.
        final byte[] buf = new byte[context.pos - context.readPos];
        readResults(buf, 0, buf.length, context);
        return buf;
    }


    /**
     * Returns true at the first byte equal to '=' or accepted by isInAlphabet; null and empty
     * arrays give false.
     */
    protected boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (PAD == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }
}
