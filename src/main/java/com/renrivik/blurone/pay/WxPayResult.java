/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.renrivik.blurone.pay;

public class WxPayResult {
}
