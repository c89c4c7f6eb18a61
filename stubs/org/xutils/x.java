// Stand-in for xUtils' entry point (library not served): hands out the HTTP manager.
package org.xutils;

public final class x {
    private static final HttpManager HTTP = new HttpManager();

    public static HttpManager http() {
        return HTTP;
    }
}
