/*
 * Chooses a device identifier by falling back from IMEI to Android ID to a UUID kept in the
 * "share_imei" preferences, and returns the source label at index 0 and the value at index 1.
 */
package com.taltedex.calculation.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.adid.AppUtils;
import app.adid.StringUtils;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceIdUtil {

    private static final ExecutorService pool;

    static {
        pool = Executors.newFixedThreadPool(1);
    }

    public static String[] getDeviceIdentity(Context context) {

        String[] deviceIdentity = new String[2];

        String deviceId = AppUtils.getImei(context);

        // An IMEI of "0" is treated like a missing one; a usable IMEI is also saved under the
        // "uuid" key.
        if (!StringUtils.isEmpty(deviceId) && !deviceId.equals("0")) {
            SharedPreferences preferences = context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS);
            preferences.edit().putString("uuid", deviceId).apply();
            deviceIdentity[0] = "imei";
        }

        if (StringUtils.isEmpty(deviceId) || deviceId.equals("0")) {

            //获取aid
            deviceId = AppUtils.getAndroidId(context);
            deviceIdentity[0] = "androidId";
        }

        // Reached only when the Android ID is empty too: a previously saved "uuid" value, which
        // may be an earlier IMEI, is reused, or else a 32-character random UUID without dashes is
        // generated and stored.
        if (TextUtils.isEmpty(deviceId)) {

            SharedPreferences preferences = context.getSharedPreferences("share_imei", Context.MODE_PRIVATE);
            deviceId = preferences.getString("uuid", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replaceAll("-", "");
                preferences.edit().putString("uuid", deviceId).apply();
            }
            deviceIdentity[0] = "uuid";
        }

        deviceIdentity[1] = deviceId;

        return deviceIdentity;
    }

}
