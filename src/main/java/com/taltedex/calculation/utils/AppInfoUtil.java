/*
 * Static helpers that return the app's version code, its version name and the BaiduMobAd_CHANNEL
 * meta-data value, each read through AppUtils using App's application context.
 */
package com.taltedex.calculation.utils;

import com.taltedex.calculation.App;

import app.adid.AppUtils;

public class AppInfoUtil {

    public static int getVersionCode() {
        return AppUtils.getVersionCode(App.getAppContext());
    }

    public static String getVersionName() {
        return AppUtils.getVersionName(App.getAppContext());
    }

    public static String getChannel() {
        return AppUtils.readMetaData(App.getAppContext(),"BaiduMobAd_CHANNEL");
    }

}
