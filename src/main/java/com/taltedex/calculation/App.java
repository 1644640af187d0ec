/*
 * Sets up process-wide static state when the application starts: it stores the context and
 * instance, starts the skin manager, then runs AppInitUtil's one-time setup unless the user
 * agreement is still pending. The public static fields are flags shared with other screens, such
 * as the start counter that StartActivity resets.
 */
package com.taltedex.calculation;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.skin.SkinManager;
import com.taltedex.calculation.utils.AppInitUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class App extends Application {

    private static Context appContext;

    private static App instance;// 应用实例

    // 同时仅能创建1个线程
    public final static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1,
            100, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(20),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * StartActivity sets this back to 0 each time it is created.
     */
    public static int startCount = 0;

    public static boolean isStarted = false;
    public static List<PackageInfo> packageInfos = null;

    public static String lastVersion = "";
    public static String currentVersion = "";

    public static boolean hasAgreed = false;

    // Permission bit mask from the remote config (1 location, 2 phone, 4 storage, 8 camera, 16 audio).
    public static int permissionMask = 0;
    public static boolean praisePopupEnabled = false;
    public static boolean ready = false;
    AppSettings agreementPrefs;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        // Runs before the agreement check, so skins are ready even on a first launch that stops
        // early below.
        SkinManager.getInstance().init(this);

        agreementPrefs = new AppSettings(this);
        // While the agreement is pending, setup is deferred; StartActivity calls onCreate again
        // after the user accepts and the flag is cleared.
        if (agreementPrefs.isShowAgreement()) {
            return;
        }
        // The check stops setup from running twice when onCreate is called a second time from
        // StartActivity.
        if (!AppInitUtil.isAppInitialized((getApplicationContext()))) {
            AppInitUtil.init(this);
        }
    }

}
