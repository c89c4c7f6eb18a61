/*
 * Serializable reset response; code stays -1 until the response sets it.
 */
package com.renrivik.blurone.pay;

import java.io.Serializable;

public class ResetResult implements Serializable {
    public int code = -1;
    public String errorMsg;
    public String key;
    public String mail;
    public String androidId;
    public String payToken;
}
