// Stand-in for xUtils' log helper (library not served): logs with android.util.Log.e.
package org.xutils.common.a;

import android.util.Log;

public class e {
    public static void c(String msg) {
        Log.e("xutils", msg);
    }
}
