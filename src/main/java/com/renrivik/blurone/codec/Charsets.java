/*
 * A single shared UTF-8 Charset, looked up once when the class loads.
 */
package com.renrivik.blurone.codec;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
