/*
 * Process-wide holder of the current skin: it loads a skin package file into its own Resources
 * object and tells registered screens to restyle. init stores the application context, reads the
 * saved path and calls loadSkin. A non-empty path runs LoadSkinTask, which builds the Resources in
 * the background, saves the path and file name, then stores them on the main thread and notifies
 * listeners. The lookups search the skin package by entry name and fall back to app values. An
 * empty path goes to clearSkin, which wipes the saved values and notifies listeners.
 */
package com.taltedex.calculation.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.adid.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤管理类
 * 功能：
 * 切换皮肤：初始化、加载皮肤、皮肤监听、获取皮肤路径等功能
 */
public class SkinManager {
    // 默认黑色皮肤
    public static String defaultSkinName = "black-skin.skin";
    // 单例设计模式
    private static final SkinManager instance = new SkinManager();
    // 上下文
    private Context appContext;
    // 通过 观察者 管理所有 View 去换肤   记录需要换肤的地方 （Activity   Fragment）
    private List<OnSkinChangeListener> listeners = new ArrayList<>();
    // 皮肤插件的包名，从插件中按包名取资源
    private String skinPackage;
    // 皮肤插件的资源对象   操作皮肤包中的资源
    private Resources skinResources;
    // 换肤状态
    private boolean skinActive;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    private void checkInitialized() {
        if (appContext == null) {

        }
    }

    /**
     * Sends an app broadcast first, then calls every registered listener in registration order on
     * the calling thread; clearSkin and LoadSkinTask.onPostExecute both end here.
     */
    private void notifyListeners() {
        if (appContext != null) {
            Intent intent = new Intent("com.taltedex.calculation.theme.update");
            appContext.sendBroadcast(intent);
        }
        for (OnSkinChangeListener listener : listeners) {
            listener.onSkinChanged();
        }
    }

    public void setSkinPath(String path) {
        checkInitialized();
        SkinPrefs.putValue(appContext, "skin_path", path);
    }

    public void clearSkin() {
        checkInitialized();
        SkinPrefs.putValue(appContext, "skin_path", "");
        SkinPrefs.putValue(appContext, "skin_name", "");
        skinActive = false;
        skinResources = null;
        notifyListeners();
    }

    public boolean isSkinActive() {
        checkInitialized();
        return skinActive;
    }

    public void addListener(OnSkinChangeListener listener) {
        if (listener == null) {
            return;
        }
        checkInitialized();
        listeners.add(listener);
    }

    public void removeListener(OnSkinChangeListener listener) {
        listeners.remove(listener);
    }

    // 入口  为换肤做的一些初始化 context
    public void init(Context context) {
        // 我们使用ApplicationContext 目的防止内存泄漏
        appContext = context.getApplicationContext();
        String skinPath = (String) SkinPrefs.getValue(context, "skin_path", "");
        // skinActive follows the saved path before any load runs, so it can be true while
        // skinResources is still null; the lookups check both and keep returning app resources
        // until LoadSkinTask finishes.
        skinActive = !TextUtils.isEmpty(skinPath);
        // 加载上次使用的皮肤
        loadSkin(getSkinPath());
    }

    public String getSkinPath() {
        checkInitialized();
        String skinPath = (String) SkinPrefs.getValue(appContext, "skin_path", "");
        if (TextUtils.isEmpty(skinPath)) {
            return null;
        }
        return skinPath;
    }

    public void loadSkin(String skinPluginPath) {
        checkInitialized();
        // 路径为空时恢复默认皮肤
        if (StringUtils.isEmpty(skinPluginPath)) {
            clearSkin();
            return;
        }
        // The load runs asynchronously: this returns before skinResources changes, and listeners
        // learn of the result only through notifyListeners.
        new LoadSkinTask().execute(skinPluginPath);
    }

    @SuppressLint("StaticFieldLeak")
    class LoadSkinTask extends AsyncTask<String, Void, Resources> {

        protected Resources doInBackground(String... params) {
            try {
                if (params.length == 1) {
                    String skinPluginPath = params[0];

                    File file = new File(skinPluginPath);
                    // A missing file returns null; onPostExecute then sets skinResources to null
                    // but leaves skinActive as it was, so lookups fall back to app resources.
                    if (!file.exists()) {
                        return null;
                    }

                    // 读取皮肤包的包名
                    PackageInfo packageArchiveInfo = appContext.getPackageManager()
                            .getPackageArchiveInfo(skinPluginPath, PackageManager.GET_ACTIVITIES);
                    // If the package info cannot be read, skinPackage keeps its previous value.
                    if (packageArchiveInfo != null) {
                        skinPackage = packageArchiveInfo.packageName;
                    }

                    // 构建AssetManager和Resources
                    AssetManager assetManager = AssetManager.class.newInstance();
                    Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                    addAssetPath.invoke(assetManager, skinPluginPath);

                    Resources superResources = appContext.getResources();
                    // 三个：assetManager  metrics  config
                    Resources resources = new Resources(assetManager, superResources.getDisplayMetrics(),
                            superResources.getConfiguration());

                    // The name and path are saved only after the Resources object is built, so a
                    // load that fails earlier leaves the previous saved path in place.
                    SkinPrefs.putValue(appContext, "skin_name", file.getName());

                    setSkinPath(skinPluginPath);

                    return resources;
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        protected void onPostExecute(Resources resources) {
            super.onPostExecute(resources);
            skinResources = resources;
            if (skinResources != null)
                skinActive = true;
            notifyListeners();
        }
    }

    // Drawable  皮肤启用时从皮肤包按名字取，否则用app本身的资源
    public Drawable getSkinDrawable(String resName, int resId) {
        checkInitialized();
        // The app's own drawable is fetched first, so it can be returned whenever the skin is
        // inactive, not loaded, or lacks a drawable of this name.
        Drawable drawable = appContext.getResources().getDrawable(resId); // 缺省用app本身资源
        if (skinResources == null) { // 没换肤  使用app本身资源
            return drawable;
        }
        if (!skinActive) {
            return drawable;
        }
        // 通过名字 皮肤包中找 对应drawable
        try {
            // getIdentifier returns 0 when the skin has no drawable named resName; getDrawable(0)
            // then throws NotFoundException, which the catch turns into the app fallback.
            int skinId = skinResources.getIdentifier(resName, "drawable", skinPackage);
            if (Build.VERSION.SDK_INT <= 23) {
                return skinResources.getDrawable(skinId);
            } else {
                return skinResources.getDrawable(skinId, null);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return drawable; // 皮肤包中不存在时用缺省
    }

    // color  皮肤启用时从皮肤包按名字取，否则用app本身的资源
    public int getSkinColor(String resName, int resId) {
        checkInitialized();
        // 兼容皮肤包中没有这个颜色的情况
        int color = appContext.getResources().getColor(resId);
        if (skinResources == null) {  // 没换肤  使用app本身资源
            return color;
        }
        if (!skinActive) {
            return color;
        }
        try {
            // Same lookup by name as getSkinDrawable: a color missing from the skin gives id 0,
            // getColor throws NotFoundException, and color keeps the app value read above.
            int skinId = skinResources.getIdentifier(resName, "color", skinPackage);
            color = skinResources.getColor(skinId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }

    public File getSkinFile(Context context) {
        return getSkinFile(context,defaultSkinName);
    }

    public File getSkinFile(Context context, String name) {
        File file = context.getApplicationContext().getFilesDir();
        // Places the file beside the files directory, so "black-skin.skin" resolves to <parent of
        // filesDir>/black-skin.skin; the file's existence is not checked.
        File apkFile = new File(file.getParent() + "/" + name);
        return apkFile;
    }

    // 知道哪里要换肤
    public interface OnSkinChangeListener {
        void onSkinChanged();
    }
}
