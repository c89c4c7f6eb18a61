/*
 * Stores the application context in a static field when the process starts, so code with no
 * Context of its own can reach it. Also reads a channel value from the manifest meta-data.
 */
package com.renrivik.blurone;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BlurApplication extends Application {
    /**
     * Set only in onCreate, so getAppContext returns null, and isWanDouJiaChannel cannot work,
     * before the application has been created.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * True when the manifest's meta-data "channel" is "wandoujia".
     */
    public static boolean isWanDouJiaChannel() {
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data bundle, or with no channel entry, counts as a different
            // channel.
            return info.metaData != null && "wandoujia".equals(info.metaData.getString("channel"));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method answers false.
            return false;
        }
    }
}
