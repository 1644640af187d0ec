package com.taltedex.calculation.utils;

import android.app.Application;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.umeng.commonsdk.UMConfigure;

/**
 * SDK set-up that may run only after the user agreement has been accepted.
 */
public class AppInitUtil {

    private static boolean initialized;

    public static boolean isAppInitialized(Context context) {
        return initialized;
    }

    public static void init(Application application) {
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
        StatService.start(application);
        initialized = true;
    }
}
