// Stand-in for Google Play billing (not rebuilt). Billing: a plain stand-in that answers
// "not bought" unless a test's own call to answerBoughtForTest says otherwise.
package com.android.vending.billing;

import android.app.Activity;

public class PlayBilling {
    private static volatile boolean bought = false;

    public static boolean buy(Activity activity, String sku) {
        return bought;
    }

    public static void answerBoughtForTest(boolean bought) {
        PlayBilling.bought = bought;
    }
}
