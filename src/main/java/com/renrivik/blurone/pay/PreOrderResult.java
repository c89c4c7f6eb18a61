/*
 * Serializable order-creation response: code, error text, order string and nested prepay details.
 */
package com.renrivik.blurone.pay;

import java.io.Serializable;

public class PreOrderResult implements Serializable {
    public int code;
    public String errorMsg;
    public String orderInfo;
    public PrePayOrderInfo prePayOrderInfo;
}
