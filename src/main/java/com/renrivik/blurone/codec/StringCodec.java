/*
 * Converts between strings and UTF-8 bytes, passing null through as null in both directions.
 */
package com.renrivik.blurone.codec;

import java.nio.charset.Charset;

public class StringCodec {

    public static String bytesToUtf8(final byte[] bytes) {
        return bytesToString(bytes, Charsets.UTF_8);
    }


    /**
     * The String constructor replaces malformed byte sequences instead of throwing.
     */
    private static String bytesToString(final byte[] bytes, final Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }


    public static byte[] stringToUtf8Bytes(final String string) {
        return stringToBytes(string, Charsets.UTF_8);
    }


    private static byte[] stringToBytes(final String string, final Charset charset) {
        return string == null ? null : string.getBytes(charset);
    }
}
