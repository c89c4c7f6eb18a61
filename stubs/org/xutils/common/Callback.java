// Stand-in for xUtils' Callback (library not served): the result callback the app's requests use.
package org.xutils.common;

public interface Callback {
    interface CommonCallback<T> {
        void onSuccess(T result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
    }
}
