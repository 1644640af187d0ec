/*
 * Reports an app event to a server and keeps the ad id it sends back. requestAdId queues the work
 * on a single-thread executor. The worker builds a query string of device and app facts
 * (buildParams). It encrypts that string with a fresh 16-character AES key and wraps the key with
 * RSA (encryptParams). It then posts the result (postRequest), decrypts the reply
 * (decryptResponse) and reads adId from the reply's data object. The static adId field is shared
 * state: buildParams reads it, so an id received once goes out with later reports until a "dis"
 * event clears it.
 */
package app.adid;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.ContextCompat;

public abstract class AdIdHelper {

    /**
     * One worker thread runs queued report tasks one at a time, in submission order, so each task
     * sees the adId left by the task before it.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Ad id from the last successful response; it is null before any response arrives and is
     * emptied by a "dis" event.
     */
    private static String adId;

    /**
     * 组装参数（未加密状态）
     */
    public static String buildParams(Context context, String eventType, long time, int channel) {
        // Returns {source, id}; idType carries the source, and uuid carries the id whichever
        // source produced it.
        String[] deviceId = getDeviceIdentity(context);
        // A null or empty adId leaves the adId pair out rather than sending it blank; both
        // branches otherwise send the same pairs in the same order, e.g.
        // "appId=35&os=1&uuid=abc&idType=androidId&time=...". Values are concatenated as they are,
        // without URL encoding.
        if (TextUtils.isEmpty(adId)) {
            return "appId=" + "35"
                    + "&os=" + "1"
                    + "&uuid=" + deviceId[1]
                    + "&idType=" + deviceId[0]
                    + "&time=" + time
                    + "&channel=" + channel
                    + "&adType=" + "2"
                    + "&eventType=" + eventType
                    + "&market=" + "yingyongbao"
                    + "&devBrand=" + Build.BRAND
                    + "&devModel=" + Build.MODEL
                    + "&osVer=" + Build.VERSION.SDK_INT
                    + "&appVer=" + getAppVersionCode(context)
                    + "&service=" + getCarrierCode(context)
                    + "&netType=" + getNetworkType(context)
                    + "&screen=" + getScreenSize(context);
        } else {
            return "appId=" + "35"
                    + "&os=" + "1"
                    + "&uuid=" + deviceId[1]
                    + "&idType=" + deviceId[0]
                    + "&time=" + time
                    + "&channel=" + channel
                    + "&adType=" + "2"
                    + "&eventType=" + eventType
                    + "&adId=" + adId
                    + "&market=" + "yingyongbao"
                    + "&devBrand=" + Build.BRAND
                    + "&devModel=" + Build.MODEL
                    + "&osVer=" + Build.VERSION.SDK_INT
                    + "&appVer=" + getAppVersionCode(context)
                    + "&service=" + getCarrierCode(context)
                    + "&netType=" + getNetworkType(context)
                    + "&screen=" + getScreenSize(context);
        }
    }

    /**
     * 加密参数并返回完整请求参数
     */
    public static String encryptParams(String params) {
        // A new random key is made on every call and encrypts only this body; the key itself
        // travels RSA-encrypted in the "key" field. The receiver must therefore RSA-decrypt "key"
        // before it can AES-decrypt "paramd".
        String randomKey = RandomUtil.randomString(16);
        String paramd = AesCipher.encrypt(params, randomKey);
        return "key=" + RsaCipher.encryptSegmented(randomKey) + "&paramd=" + paramd;
    }

    /**
     * 返回设备标识
     *
     * @return String[] 结果 String[0] 标识类型：imei、androidId、uuid；String[1]设备标识
     */
    public static String[] getDeviceIdentity(Context context) {
        // Falls back from IMEI to Android ID to a stored or newly generated id, and result[0]
        // names the source actually used.
        String[] result = new String[2];
        String deviceId = AppUtils.getImei(context);

        if (!StringUtils.isEmpty(deviceId) && !deviceId.equals("0")) {
            result[0] = "imei";
            // The IMEI is also stored under "uuid". If the IMEI and Android ID are later both
            // empty, the uuid branch returns this stored IMEI, labelled "uuid".
            context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS).edit().putString("uuid", deviceId).apply();
        }

        // An IMEI of "0" counts as missing, the same as an empty one.
        if (StringUtils.isEmpty(deviceId) || deviceId.equals("0")) {
            deviceId = AppUtils.getAndroidId(context);
            result[0] = "androidId";
        }

        // This branch is reached only when the Android ID is empty as well. A stored value is
        // reused so the id stays the same across calls. Otherwise a random UUID with its dashes
        // removed (32 hex characters) is created and saved.
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences sp = context.getSharedPreferences("share_imei", Context.MODE_PRIVATE);
            deviceId = sp.getString("uuid", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replaceAll("-", "");
                sp.edit().putString("uuid", deviceId).apply();
            }
            result[0] = "uuid";
        }

        result[1] = deviceId;
        return result;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        // Returns "WIFI", "2G", "3G", "4G" or a raw subtype name. It returns "unknown" when there
        // is no manager, no active connected network, or a type that is neither Wi-Fi nor mobile.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String mobileType = networkInfo.getSubtypeName();
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        default:
                            // Subtypes missing from the cases above are matched by name: "WCDMA"
                            // gives "3G", while any other unlisted subtype returns its name as
                            // reported.
                            if (mobileType.equalsIgnoreCase("TD-SCDMA") || mobileType.equalsIgnoreCase("WCDMA")
                                    || mobileType.equalsIgnoreCase("CDMA2000")) {
                                return "3G";
                            } else {
                                return mobileType;
                            }
                    }
                }
            }
        }
        return "unknown";
    }

    /**
     * 获取运营商代码
     */
    public static String getCarrierCode(Context context) {
        // Without READ_PHONE_STATE the method returns "" before touching TelephonyManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return "";
        String iMsi = "";
        // The subscriber id is read only up to API 27 (O_MR1); on later releases iMsi stays "" and
        // the method returns "".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            iMsi = tm.getSubscriberId();
        }

        // Known prefixes collapse to one code per group: "46007..." becomes "46000" and "46006..."
        // becomes "46001". Any other prefix returns "".
        if (!StringUtils.isEmpty(iMsi)) {
            // 中国移动
            if (iMsi.startsWith("46000") || iMsi.startsWith("46002") || iMsi.startsWith("46007")) {
                iMsi = "46000";

            } else if (iMsi.startsWith("46001") || iMsi.startsWith("46006")) {
                iMsi = "46001";

            } else if (iMsi.startsWith("46003")) {
                iMsi = "46003";

            } else {
                iMsi = "";
            }
            return iMsi;
        }

        return "";
    }

    /**
     * 获取屏幕大小
     */
    public static String getScreenSize(Context context) {
        // Pixel size in the current orientation, formatted as "width*height", e.g. "1080*2340".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 获取版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo;
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 推送上报
     */
    public static String postRequest(String params, String urlAddr) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Callers pass the plain output of buildParams; this method encrypts it and posts it
        // form-encoded, with a 6 s connect timeout and a 10 s read timeout. It returns the adId
        // only for a 200 response whose decrypted JSON has code 0 and a data.adId, and ""
        // otherwise. Network, crypto and JSON errors propagate to the caller.
        URL url = new URL(urlAddr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(6 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setInstanceFollowRedirects(true);

        // Encryption happens before Content-Length is set so that the header equals the exact
        // UTF-8 byte count written.
        byte[] data = encryptParams(params).getBytes(Charset.forName("UTF-8"));

        conn.setRequestProperty("Charset", "utf-8");
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.connect();

        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.write(data);// 写入请求的字符串
        out.flush();
        out.close();
        // Bodies of non-200 responses are never read; the method returns "".
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();
            byte[] readBuffer = new byte[1024];
            ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
            int len = 0;
            // The whole body is collected in 1 KB chunks before it is decoded. A multibyte UTF-8
            // character split across two chunks is therefore still decoded correctly.
            while ((len = is.read(readBuffer)) != -1) {
                stringBuffer.write(readBuffer, 0, len);
            }
            is.close();
            String resultMsg = new String(stringBuffer.toByteArray(), Charset.forName("UTF-8"));

            // If ret is not "0", decryptResponse yields "", and parsing "" throws JSONException,
            // which ends in requestAdId's catch.
            resultMsg = decryptResponse(resultMsg);
            JSONObject jsonObject = new JSONObject(resultMsg);
            // optInt defaults to -1, so a reply without a code counts as a failure.
            if (jsonObject.optInt("code", -1) == 0 && jsonObject.has("data")
                    && jsonObject.getJSONObject("data").has("adId"))
                return jsonObject.getJSONObject("data").getString("adId");
            else
                return "";
        }
        return "";
    }

    /**
     * 返回数据解密
     */
    public static String decryptResponse(String response) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Expects outer JSON with ret, data (AES ciphertext) and key (RSA ciphertext). The
        // RSA-decrypted key is itself JSON, and its "value" field is the AES key used on data.
        JSONObject jsonObject = new JSONObject(response);
        // ret is compared as text; optString turns a numeric 0 into "0", so a number matches too.
        if (jsonObject.optString("ret", "-1").equals("0")) {
            String paramd = jsonObject.getString("data");
            String key = jsonObject.getString("key");
            String randomKey = RsaCipher.decryptBase64Url(key);

            String randomKeyStr = new JSONObject(randomKey).optString("value", "");

            return AesCipher.decrypt(paramd, randomKeyStr);
        } else {
            return "";
        }
    }

    /**
     * Returns at once and gives the caller no result. The report runs later on the executor, and
     * any failure is only printed. The next buildParams call picks up the received id.
     */
    public static void requestAdId(final Context context, final String eventType, final String url, final long time, final int channel) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // a "dis" event drops the cached ad id before reporting
                    if ("dis".equals(eventType))
                        adId = "";
                    String params = buildParams(context, eventType, time, channel);
                    String result = postRequest(params, url);
                    // A reply fills only an empty cache: with "A" cached and "B" returned, "A"
                    // stays. An empty result leaves the cache empty, so the next report asks
                    // again.
                    if (StringUtils.isEmpty(adId)) {
                        adId = result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
