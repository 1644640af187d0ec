// Stand-in for Baidu's analytics SDK (com.baidu.mobstat), which no registry serves. An analytics
// service is not rebuilt: the calls are accepted and only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    public static void start(Context context) {
        Log.d(TAG, "start");
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        Log.d(TAG, "event start " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        Log.d(TAG, "event end " + eventId + " " + label);
    }

    public static void browseMode(boolean browseMode) {
        Log.d(TAG, "browse mode " + browseMode);
    }

    public static void enableAppList(Context context, boolean enable) {
        Log.d(TAG, "app list " + enable);
    }
}
