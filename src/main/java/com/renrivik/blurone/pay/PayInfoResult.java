/*
 * Serializable pricing response holding a code, price text, error text, default pay type and two
 * payment-enable flags; initData clears only the price text.
 */
package com.renrivik.blurone.pay;

import java.io.Serializable;

public class PayInfoResult implements Serializable {

    public int code;
    public String priceInfo;
    public String errorMsg;
    public int defaultPayType = 0;
    public boolean aliPayEnable = true;
    public boolean wechatPayEnable = true;

    public void initData() {
        this.priceInfo = "";
    }
}
