/*
 * Gathers device details for a feedback form, builds a form-urlencoded body from them and the
 * user's text, and posts it to the feedback endpoint on a background thread, reporting the outcome
 * to a Handler as message 130 or 131. The operator, resolution and network-type getters return
 * values that fit the matching parameters of buildFeedbackParams, whose string is the body
 * submitFeedback sends. openQqService separately opens a QQ customer-service link, with a toast
 * when nothing can handle it.
 */
package com.taltedex.calculation.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.taltedex.calculation.R;
import app.model.ApiUrls;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FeedbackUtil {

    /**
     * qq客服
     */
    public static void openQqService(Activity context) {
        Intent intent = new Intent();
        // The service key is appended as the k value of an already percent-encoded URL, so it must
        // itself be URL-safe.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + ApiUrls.qqKey));
        // Without an app for the mqqopensdkapi scheme, startActivity throws; the exception is
        // caught to show a toast instead of crashing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.feed_qq_check), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取运营商
     */
    public static String getSimOperator(Context context) {
        // Missing READ_PHONE_STATE gives an empty string, while "unknown" means the permission was
        // held but no operator could be read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Returns the SIM provider's MCC+MNC digits; an empty value falls through to
                // "unknown".
                final String operator = telephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
            }
        } catch (Exception e) {
        }
        return "unknown";
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width then height in pixels of the current display metrics, for example "1080*1920"; the
        // order follows the current orientation.
        return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String networkType = "unknown";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The numeric NETWORK_TYPE_* constant is sent as its decimal string, not as a
                // name; any exception keeps "unknown".
                final int type = telephonyManager.getNetworkType();
                networkType = String.valueOf(type);
            }
        } catch (Exception e) {
        }
        return networkType;
    }

    /**
     * 编码反馈信息
     */
    public static String buildFeedbackParams(String content,
                                             String contact,
                                             String androidVersion,
                                             String apkname,
                                             String operator,
                                             String appVersion,
                                             String resolution,
                                             String netType) {

        try {
            // Only content and contact are URL-encoded, with empty or null becoming "unknown"; the
            // other values and Build.MODEL are concatenated raw, so they must already be
            // form-safe.
            if (!TextUtils.isEmpty(content))
                content = URLEncoder.encode(content, "UTF-8");
            else
                content = "unknown";
            if (!TextUtils.isEmpty(contact))
                contact = URLEncoder.encode(contact, "UTF-8");
            else
                contact = "unknown";
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path returns the same layout with
            // any field not yet encoded left raw.
            e.printStackTrace();
            return "content=" + content +
                    "&contact=" + contact +
                    "&androidVersion=" + androidVersion +
                    "&apkname=" + apkname +
                    "&model=" + Build.MODEL +
                    "&operator=" + operator +
                    "&appversion=" + appVersion +
                    "&resolution=" + resolution +
                    "&netType=" + netType;
        }
        // Example: content "a b" and an empty contact give
        // "content=a+b&contact=unknown&androidVersion=..." because URLEncoder turns spaces into
        // plus signs.
        return "content=" + content +
                "&contact=" + contact +
                "&androidVersion=" + androidVersion +
                "&apkname=" + apkname +
                "&model=" + Build.MODEL +
                "&operator=" + operator +
                "&appversion=" + appVersion +
                "&resolution=" + resolution +
                "&netType=" + netType;
    }

    /**
     * 提交反馈信息
     */
    public static void submitFeedback(final Handler handler, final String params) {
        // A new thread starts on each call and the caller returns at once; results reach the
        // caller only through handler messages, which are delivered on the handler's own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.calc-app.example:8080/ddn_app/saveFeedBackInfo");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 60 seconds; a timeout throws and is
                    // reported as 131.
                    conn.setConnectTimeout(60 * 1000);
                    conn.setReadTimeout(60 * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Charset", "UTF-8");
                    // The length counts chars and writeBytes sends only the low byte of each char,
                    // so the two agree; the body stays correct only for single-byte text, which
                    // the encoding step provides for content and contact.
                    conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.connect();
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    out.writeBytes(params);
                    out.flush();
                    out.close();
                    // Only status 200 with a body of exactly "true" sends 130; any other status,
                    // body or exception sends 131.
                    if (conn.getResponseCode() == 200) {//　响应200为成功
                        InputStream in = conn.getInputStream();
                        int len = 0;
                        byte buffer[] = new byte[1024];
                        StringBuilder response = new StringBuilder();
                        while ((len = in.read(buffer)) != -1) {
                            // Chunks of up to 1024 bytes are decoded with the platform default
                            // charset and joined.
                            response.append(new String(buffer, 0, len));
                        }
                        in.close();
                        String res = response.toString();
                        if ("true".equals(res)) { //提交反馈成功
                            handler.sendEmptyMessage(130);
                        } else {
                            handler.sendEmptyMessage(131); //提交反馈失败
                        }
                    } else {
                        handler.sendEmptyMessage(131); //提交反馈失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(131); //提交反馈失败
                }
            }
        }).start();
    }
}
