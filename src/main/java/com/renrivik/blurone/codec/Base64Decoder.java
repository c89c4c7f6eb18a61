/*
 * Decodes standard Base64 text into bytes. decode collects output in an in-memory stream filled by
 * decodeTo. decodeTo reads the text four characters at a time, maps each character through
 * decodeChar to a 6-bit value, and writes up to three bytes per group.
 */
package com.renrivik.blurone.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Decoder
{

    /**
     * The 64 symbols in value order; decodeChar produces the same mapping with range arithmetic.
     */
    private static final char[]	alphabet;

    static
    {
        final String	s	= "ABCDEFGHIJKLMNO"
                + "PQRSTUVWXYZabcdef"
                + "ghijklmnopqrstuvw"
                + "xyz0123456789+/";

        alphabet = s.toCharArray();
    }

    /**
     * Maps one Base64 symbol to its 6-bit value. '=' maps to 0 so padded groups still combine, and
     * any other symbol throws a RuntimeException.
     */
    private static int decodeChar(char code) {

        if (code >= 'A' && code <= 'Z') {
            return code - 'A';

        } else if (code >= 'a' && code <= 'z') {
            return 26 + code - 'a';

        } else if (code >= '0' && code <= '9') {
            return 52 + code - '0';

        } else if (code == '+') {
            return 62;

        } else if (code == '/') {
            return 63;

        } else if (code == '=') {
            return 0;

        } else {
            throw new RuntimeException("unexpected code: " + code);
        }

    }

    // 从Base64字符串解码出二进制
    private static void decodeTo(String value, OutputStream out) throws IOException
    {

        int length = value.length();

        int pos = 0;
        while (true)	{
            // Characters up to and including space are skipped only between groups, so each group
            // of four must be unbroken; the three reads past pos below assume four characters
            // remain.
            while(pos < length && value.charAt(pos) <= ' ')
                pos++;

            if (pos == length) {
                break;
            }

            // Example: "TQ==" gives 19<<18 plus 16<<12, which is 5046272, so the first byte is
            // 5046272>>16 = 77, and the '=' in the third slot stops after one byte.
            int tri = (decodeChar(value.charAt(pos)) << 18)
                    + (decodeChar(value.charAt(pos + 1)) << 12)
                    + (decodeChar(value.charAt(pos + 2)) << 6)
                    + (decodeChar(value.charAt(pos + 3)));

            out.write((tri >> 16) & 255);
            // Padding ends the whole decode, not just this group, so anything after a padded group
            // is ignored.
            if (value.charAt(pos + 2) == '=')
                break;

            out.write((tri >> 8) & 255);
            if (value.charAt(pos + 3) == '=')
                break;

            out.write(tri & 255);

            pos += 4;
        }
    }

    // 将Base64解码为二进制数据
    public static byte[] decode(String value)
    {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            decodeTo(value, bs);
        } catch (IOException e) {
            // ByteArrayOutputStream.write does not throw IOException; this catch only satisfies
            // the exception decodeTo declares.
            throw new RuntimeException();
        }

        byte[] result = bs.toByteArray();
        try {
            bs.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return  result;
    }
}
