/*
 * Serializable prepay fields for a payment request; signType defaults to MD5 and the timestamp is
 * numeric.
 */
package com.renrivik.blurone.pay;

import java.io.Serializable;

public class PrePayOrderInfo implements Serializable {
    public String prepay_id;
    public String nonceStr;
    public String signType = "MD5";
    public long timeStamp;
    public String packageMsg;
    public String paySign;
    public String transaction_id;
    public String out_trade_no;
}
