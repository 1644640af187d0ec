package app.adid;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import android.support.v4.content.ContextCompat;

import com.taltedex.calculation.App;

import hash.ByteDigest;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Abstract with only static members, so callers use it without an instance.
 */
public abstract class AppUtils {

    /**
     * Lower-cased once when the class loads, so openAppStore and getMarketPackage can compare
     * against lower-case literals.
     */
    public static final String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();

    /**
     * Encrypts data as one RSA block with PKCS#1 v1.5 padding, which limits the input to the key's
     * byte length minus 11. Returns null for null or empty data, a null key, or any of the caught
     * cipher exceptions, after printing the stack trace.
     */
    public static byte[] rsaEncrypt(byte[] data, Key pubKey) {
        if (null == data || data.length <= 0 || pubKey == null) {
            return null;
        }
        try {
            String transform = "RSA/ECB/PKCS1Padding";
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return cipher.doFinal(data);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * subLength counts UTF-8 bytes and must be at least 4, the longest character. Empty input
     * gives an empty array.
     */
    public static String[] splitIntoChunks(String str, int subLength) {
        // Whole characters while the chunk's UTF-8 bytes fit subLength, so ASCII text splits as
        // before: length 250 with subLength 117 gives 2 full chunks plus a 16-character tail.
        // 按 subLength 个字节分段，最后一段可能不足 subLength
        List<String> temp = new ArrayList<String>();
        // Each pass fixes start, then grows end one code point at a time. The size precondition
        // makes end advance at least once, so start always moves forward and the loop ends. With
        // subLength 117, three-byte characters fit 39 to a chunk, so 100 of them split into 39, 39
        // and 22.
        for (int start = 0, end = 0; start < str.length(); start = end) {
            // The test measures the candidate chunk including the next code point.
            // offsetByCodePoints keeps surrogate pairs together, so no chunk ends inside a
            // character.
            while (end < str.length() && str.substring(start, str.offsetByCodePoints(end, 1))
                    .getBytes(StandardCharsets.UTF_8).length <= subLength) {
                end = str.offsetByCodePoints(end, 1);
            }
            temp.add(str.substring(start, end));
        }
        return temp.toArray(new String[0]);
    }

    /**
     * Deletes <code>.apk from an "apk" folder under the app's external files dir when storage is
     * mounted, otherwise under its internal files dir. The folder is created if missing, and any
     * error is printed and ignored.
     */
    public static void deleteApk(Context context, int code) {
        File dir = null;
        File file = null;
        try {
            String apkPath;
            String apkDirStr = "/apk";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                apkPath = context.getExternalFilesDir(null) + apkDirStr;
            } else {
                apkPath = context.getFilesDir() + apkDirStr;
            }
            dir = new File(apkPath);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            // For code 42 the target is .../apk/42.apk.
            file = new File(dir, String.valueOf(code) + ".apk");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装指定路径的 apk，失败时按文件名中的编号删除该 apk.
     */
    public static void installApk(Context context, String apkPath) {
        try {
            File file = new File(apkPath);
            // A missing file returns quietly, with no delete attempt.
            if (!file.exists()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so it must come before addFlags here; the other
                // order would drop the read grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                        "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Recovers the code from the file name: "a/b/42.apk" gives the segment "42.apk",
                // then "42", then deleteApk(context, 42). A name that is not a number throws
                // NumberFormatException, which the inner catch prints.
                String[] parts = apkPath.split("/");
                if (parts != null && parts.length > 0) {
                    deleteApk(context, Integer.valueOf(parts[parts.length - 1].split("\\.")[0]));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Maps the mask bits to permissions, keeps only those not yet granted, and asks for them in
     * one request with code 100 for the activity's result callback. When every permission is
     * already granted, nothing is requested.
     */
    public static void requestPermissions(Activity activity) {
        List<String> needPermissions = new ArrayList<>();
        // App.permissionMask is read as a bit mask: bit 0 location, 1 phone state, 2 storage, 3
        // camera, 4 audio. For example, 5 asks for location and storage.
        int permissionCount = App.permissionMask;
        // The loop bound is the mask value itself; a set bit i always has i below the mask, so
        // none is missed. For example, mask 16 tests i up to 15 and finds bit 4. Bits above 4
        // match no branch and are ignored.
        for (int i = 0; i < permissionCount; i++) {
            if ((permissionCount & (1 << i)) == (1 << i)) {
                int per = 1 << i;
                if (per == 1) {
                    needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                } else if (per == 2) {
                    needPermissions.add(Manifest.permission.READ_PHONE_STATE);
                } else if (per == 4) {
                    needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (per == 8) {
                    needPermissions.add(Manifest.permission.CAMERA);
                } else if (per == 16) {
                    needPermissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
        }

        List<String> needRequest = new ArrayList<>();
        for (String permission : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }

        // Sized to the list so that toArray fills this array instead of allocating another.
        String[] requestArray = new String[needRequest.size()];
        if (!needRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, needRequest.toArray(requestArray), 100);
        }
    }

    public static String getPlaceholderId() {
        return "";
    }

    // 获取渠道 ID.
    public static String getChannelId(Context context) {
        return readMetaData(context, "BaiduMobAd_CHANNEL");
    }

    // 获取指定 key 的 meta 数据.
    public static String readMetaData(Context context, String key) {
        // A null context or empty key gives null without a PackageManager lookup. Bundle.getString
        // also gives null when the key is absent or its value is not a string, such as a numeric
        // meta-data entry.
        if (null == context || TextUtils.isEmpty(key)) {
            return null;
        }

        String value = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        value = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    // 获取版本号.
    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应 AndroidManifest.xml 下 android:versionCode.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 获取版本名字.
    public static String getVersionName(Context context) {
        // Empty string when the lookup fails; versionName itself is null if the manifest sets
        // none.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 获取当前应用签名摘要.
    public static String getSignatureHash(Context context) {
        // Uses only the first signature. Its hex char form is encoded with the platform charset,
        // which is harmless for hex, and passed to ByteDigest.digest, whose string is returned.
        // The result is empty when the package lookup fails, and SecurityChecks.verifySignature
        // compares against it.
        String signatureHash = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            signatureHash = ByteDigest.digest(signature.toCharsString().getBytes());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signatureHash;
    }

    // 构造公钥.
    public static PublicKey buildPublicKey(String modulus, String exponent) {
        // Both arguments are decimal digit strings, and the second is used as the public exponent.
        // Any parse or key-spec failure is printed and gives null, and rsaEncrypt then returns
        // null for that key.
        PublicKey pubKey = null;
        try {
            BigInteger bigIntModulus = new BigInteger(modulus);
            BigInteger bigIntPrivateExponent = new BigInteger(exponent);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            pubKey = keyFac.generatePublic(keySpec);
            return pubKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 公钥模数前段.
    public static String getPublicKeyModulus() {
        // Returns only the leading digits; encryptSegmented appends a fixed digit string to form
        // the whole modulus. RsaCipher.getModulus returns the same digits, so changing one without
        // the other makes the two classes use different keys.
        return "11897" + "94998" + "213019" + "14185" + "9519984"
                + "56019941" + "8775" + "1589515" + "93166" + "251095" + "60414"
                + "154833" + "3489" + "29126" + "542511" + "17082" + "210488"
                + "19410" + "5324" + "342101" + "453178" + "28625801" + "071666"
                + "71387" + "58016" + "87486" + "12608" + "93726" + "330213"
                + "70666" + "9207120";
    }

    /**
     * A 200-character ASCII string gives chunks of 117 and 83 bytes, so the output is two Base64
     * blocks in the form "X#Y". The blocks use the standard alphabet with padding, unlike the
     * URL-safe unpadded form of RsaCipher.encryptSegmented, so the two outputs are not
     * interchangeable.
     */
    public static String encryptSegmented(String inputStr) {
        // 分段加密，各段密文以 "#" 连接
        String resultS = "";
        // 构造 RSA 公钥.
        String publicKey = getPublicKeyModulus()
                + "9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897";
        PublicKey pubKey = buildPublicKey(publicKey, "65537");

        // Chunks are counted in UTF-8 bytes, the cipher's limit, so each fits one RSA block.
        int subLength = 117;
        String[] temp_p = splitIntoChunks(inputStr, subLength);

        // 分段加密.
        try {
            for (String temp : temp_p) {
                // An empty result marks the first block, which gets no separator; every later
                // block is preceded by "#".
                if (resultS.equals("")) {
                    byte[] resultBytes = rsaEncrypt(temp.getBytes("UTF-8"), pubKey);
                    resultS = resultS + Base64.encodeToString(resultBytes,
                            Base64.NO_WRAP);
                } else {
                    resultS = resultS + "#";
                    byte[] resultBytes = rsaEncrypt(temp.getBytes("UTF-8"), pubKey);
                    resultS = resultS + Base64.encodeToString(resultBytes,
                            Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop and gives null, as rsaEncrypt does, not the blocks
            // appended so far.
            e.printStackTrace();
            return null;
        }
        return resultS;
    }

    // 生成参数.
    public static String getUuidParam(Context context) {
        // Returns a query fragment such as "&uuid=abc&idType=uuid". It stays empty only if
        // getDeviceIdentity gives fewer than two items.
        String uuidStr = "";
        String[] data = getDeviceIdentity(context);
        if (null != data && data.length > 1) {
            String uuid = data[1];
            uuidStr = "&uuid=" + uuid +
                    "&idType=" + data[0];
        }
        return uuidStr;
    }

    // 获取设备标识信息，优先 IMEI，其次 AndroidId，再次本地保存或生成的 UUID.
    public static String[] getDeviceIdentity(Context context) {
        String uuid = "";
        String idName = "";
        uuid = AppUtils.getImei(context);
        // A value of "0" counts as missing, just as an empty one does. A usable IMEI is saved
        // under "uuid" in "share_imei", so the stored fallback below can return it when a later
        // call finds neither IMEI nor Android ID.
        if (!StringUtils.isEmpty(uuid) && !uuid.equals("0")) {
            context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS).edit().putString("uuid", uuid).apply();
            idName = "imei";
        }
        if (StringUtils.isEmpty(uuid) || uuid.equals("0")) {
            uuid = getAndroidId(context);
            idName = "androidId";
        }

        // Catches an empty value from either earlier step. A stored value is reused; otherwise a
        // random UUID without hyphens (32 hex characters) is created and saved. The returned id is
        // therefore never empty and stays the same across calls.
        if (TextUtils.isEmpty(uuid)) {
            SharedPreferences sp = context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS);
            uuid = sp.getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
                sp.edit().putString("uuid", uuid).apply();
            }
            idName = "uuid";
        }
        return new String[]{idName, uuid};
    }

    /**
     * 判断指定服务是否正在运行.
     */
    public static boolean isServiceRunning(Context context, final String className) {
        // Checks only the first 50 services ActivityManager reports and matches the full class
        // name exactly; a null context gives false. On newer platform versions this list holds
        // only the caller's own services.
        boolean isRunning = false;
        if ("".equals(className) || className == null) {
            return false;
        }
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(50);
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(className)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * Always empty, so getDeviceIdentity moves on to its stored-UUID fallback.
     */
    public static String getAndroidId(Context context) {
        return "";
    }

    /**
     * Always empty, so the IMEI branch in getDeviceIdentity never stores a value.
     */
    public static String getImei(Context context) {
        return "";
    }


    /**
     * 打开指定应用商店的应用详情页.
     */
    public static void openAppStore(Context context, String packageName) {
        // Exact matches on the lower-cased manufacturer choose a manufacturer-specific route.
        // Every other device goes to openMarketDetail with the package from getMarketPackage,
        // which may be empty.
        if (manufacturer.equals("samsung")) {
            openSamsungStore(context, packageName);
        } else if (manufacturer.equals("huawei")) {
            openAppStoreIntent(context, packageName, "com.huawei.appmarket",
                    "com.huawei.appmarket.intent.action.AppDetail");
        } else if (manufacturer.equals("honor")) {
            openHonorMarket(context, packageName);
        } else {
            openMarketDetail(context, packageName, getMarketPackage());
        }
    }

    public static void openHonorMarket(Context context, String packageName) {
        try {
            String storeUrl = "honormarket://search?id=" + packageName;
            if (getHonorVersionCode(context) >= 160036301) {
                storeUrl = "market://comment?id=" + packageName;
            }

            Uri uri = Uri.parse(storeUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            // Any launch failure, such as no app handling the scheme, falls back to the generic
            // details link.
            openMarketUri(context, packageName);
        }
    }

    /**
     * 通过指定商店的 action 打开应用详情，失败时回退到 market:// 链接.
     */
    public static void openAppStoreIntent(Context context, String packageName,
                                           String marketPackage, String action) {
        try {
            // Launches the given store through an explicit action and package, with this app's
            // package in the APP_PACKAGENAME extra. A failure falls back to openMarketUri without
            // printing.
            Intent intent = new Intent(action);
            intent.setPackage(marketPackage);
            intent.putExtra("APP_PACKAGENAME", packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            openMarketUri(context, packageName);
        }
    }

    /**
     * 打开应用市场 uri.
     */
    public static void openMarketUri(Context context, String packageName) {
        try {
            String marketUrl = "market://details?id=" + packageName;
            Uri uri = Uri.parse(marketUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开三星应用市场.
     */
    public static void openSamsungStore(Context context, String packageName) {
        String marketUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId="
                + packageName;
        Uri uri = Uri.parse(marketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 找到匹配的应用市场并跳转到应用详情.
     */
    public static void openAppMarket(Context context) {
        // Opens the store page of this app's own package.
        openAppStore(context, context.getPackageName());
    }

    /**
     * 通过 MarketIntent 跳转应用市场 appMarketPkg.
     *
     * @return 是否已通过指定应用市场打开详情页；否则回退到 market:// 链接并返回 false.
     */
    public static boolean openMarketDetail(Context context, String packageName,
                                            String appMarketPkg) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // 未指定应用市场包名时回退到通用 market:// 链接.
            if (!StringUtils.isEmpty(appMarketPkg)) {
                // setPackage restricts the intent to that store app. If it is not installed,
                // startActivity throws and the catch falls back to the unrestricted link.
                intent.setPackage(appMarketPkg);
                context.startActivity(intent);
                return true;
            } else {
                openMarketUri(context, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openMarketUri(context, packageName);
        }
        return false;
    }

    /**
     * 按厂商返回系统自带应用市场包名，未匹配时返回空串.
     */
    public static String getMarketPackage() {
        String brand = "";
        // Substring matches are checked in order and the first one wins, unlike the exact equals
        // in openAppStore. A manufacturer string that only contains a name still maps here.
        if (manufacturer.contains("huawei")) {
            // 华为应用商店
            brand = "com.huawei.appmarket";
        } else if (manufacturer.contains("xiaomi")) {
            // 小米应用商店
            brand = "com.xiaomi.market";
        } else if (manufacturer.contains("oppo")) {
            // OPPO应用商店
            brand = "com.oppo.market";
        } else if (manufacturer.contains("vivo")) {
            // vivo应用商店
            brand = "com.bbk.appstore";
        } else if (manufacturer.contains("meizu")) {
            // 魅族应用商店
            brand = "com.meizu.mstore";
        } else if (manufacturer.contains("honor")) {
            // 荣耀应用商店
            brand = "com.hihonor.appmarket";
        }
        return brand;
    }

    public static long getHonorVersionCode(Context context) {
        try {
            long version = 0;
            // getLongVersionCode exists only from API 28 (P), so older devices report 0. A missing
            // store package also gives 0 through the empty catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = context.getPackageManager().getPackageInfo("com.hihonor.appmarket", 0).getLongVersionCode();
            }
            return version;
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * 折叠通知栏.
     */
    public static void collapseStatusBar(Context context) {
        // The service is fetched by its name string and collapsePanels is called on it through
        // reflection. A null service returns early, and any reflection failure is printed and
        // ignored.
        Object statusBarManager = context.getSystemService("statusbar");
        if (statusBarManager == null) {
            return;
        }
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapsePanels = statusbarManager.getMethod("collapsePanels");
            collapsePanels.setAccessible(true);
            collapsePanels.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置通知栏颜色以及模式.
     */
    public static void setStatusBarStyle(Activity activity, int color, boolean light_mode) {
        Window window = activity.getWindow();
        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // required for setStatusBarColor to take effect. LAYOUT_FULLSCREEN lets content extend
        // under the status bar, so the first content child is set to fit system windows to get its
        // padding back. light_mode adds the flag that draws dark icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 状态栏图标深色/浅色模式
        if (light_mode) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        View childAt = rootView.getChildAt(0);
        if (childAt != null) {
            childAt.setFitsSystemWindows(true);
        }
    }

    /**
     * 设置通知栏颜色以及模式.
     */
    public static void setStatusBarStyleFit(Activity activity, int color, boolean light_mode, boolean fitSystemWindow) {
        // Same steps as setStatusBarStyle, but the caller chooses fitSystemWindow; passing false
        // leaves the content drawn beneath the status bar.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 状态栏图标深色/浅色模式
        if (light_mode) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        View childAt = rootView.getChildAt(0);
        if (childAt != null) {
            childAt.setFitsSystemWindows(fitSystemWindow);
        }
    }

    /**
     * Shared display size in pixels, 0 until initScreen runs; every reader sees the values from
     * the last call.
     */
    public static int screenWidth, screenHeight;

    /**
     * 记录屏幕宽高 (the landscape calculator calls it once its views are bound).
     */
    public static void initScreen(Activity activity) {
        // DisplayMetrics follow the current orientation, so a call after rotation swaps the two
        // values.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 如果是其他应用，则关闭自身.
     */
    public static void finishIfForeign(Activity activity) {
        String packageName = activity.getPackageName();
        // Any package name other than this fixed one finishes the activity.
        if (!"com.taltedex.calculation".equals(packageName)) {
            activity.finish();
        }
    }
}
