package com.taltedex.calculation.utils;

import com.taltedex.calculation.App;

public class AppInfoUtil {

    public static int getVersionCode() {
        return SystemUtils.getVersionCode(App.getAppContext());
    }

    public static String getVersionName() {
        return SystemUtils.getVersionName(App.getAppContext());
    }

    public static String getChannel() {
        return SystemUtils.getMetaData(App.getAppContext(),"BaiduMobAd_CHANNEL");
    }

}
