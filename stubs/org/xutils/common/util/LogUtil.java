// Stand-in for xUtils' log helper (library not served): logs with android.util.Log.e.
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {
    public static void e(String msg) {
        Log.e("xutils", msg);
    }
}
