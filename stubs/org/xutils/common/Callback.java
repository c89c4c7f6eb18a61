// Stand-in for xUtils' Callback (library not served): the result callback the app's requests use.
package org.xutils.common;

public interface Callback {
    interface c<T> {
        void a(T result);

        void a(Throwable ex, boolean isOnCallback);

        void a(CancelledException cex);

        void a();
    }

    class CancelledException extends RuntimeException {
    }
}
