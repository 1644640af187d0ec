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

        String imeiFormat = AppUtils.getImei(context);

        if (!StringUtils.isEmpty(imeiFormat) && !imeiFormat.equals("0")) {
            SharedPreferences preferences = context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS);
            preferences.edit().putString("uuid", imeiFormat).apply();
            deviceIdentity[0] = "imei";
        }

        if (StringUtils.isEmpty(imeiFormat) || imeiFormat.equals("0")) {

            //获取aid
            imeiFormat = AppUtils.getAndroidId(context);
            deviceIdentity[0] = "androidId";
        }

        if (TextUtils.isEmpty(imeiFormat)) {

            SharedPreferences preferences = context.getSharedPreferences("share_imei", Context.MODE_PRIVATE);
            imeiFormat = preferences.getString("uuid", "");
            if (TextUtils.isEmpty(imeiFormat)) {
                imeiFormat = UUID.randomUUID().toString().replaceAll("-", "");
                preferences.edit().putString("uuid", imeiFormat).apply();
            }
            deviceIdentity[0] = "uuid";
        }

        deviceIdentity[1] = imeiFormat;

        return deviceIdentity;
    }

}
