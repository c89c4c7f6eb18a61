/*
 * Callback that reports the result of a payment as an integer status.
 */
package com.renrivik.blurone.pay;

public interface AliPayListener {
    void onPaySuccess(int status);
}
