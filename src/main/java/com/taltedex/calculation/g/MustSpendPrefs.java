/*
 * Single shared accessor for the "car_must_spend" SharedPreferences file, with key-based boolean
 * and string reads and writes plus a double read that parses a stored string. getInstance must be
 * called first, because it opens the file into the static field that the instance methods use.
 */
package com.taltedex.calculation.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class MustSpendPrefs {

    private static final Object lock = new Object();
    private static volatile MustSpendPrefs instance;
    private static SharedPreferences preferences;


    public static MustSpendPrefs getInstance(Context context) {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {

                    // Only the first caller's context opens the file; once instance is set, later
                    // calls skip this block and ignore their context.
                    preferences = context.getSharedPreferences("car_must_spend", Context.MODE_PRIVATE);
                    instance = new MustSpendPrefs();

                }
            }
        }

        return instance;

    }

    public void setBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public void setString(String key, String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
    }



    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    public double getDouble(String key, String defaultValue){
        String carMustSpend = preferences.getString(key, defaultValue);
        double value = 0.00d;
        // Null or empty text reads as 0.0, so a missing key with default "" gives 0.0 and "12.5"
        // gives 12.5; other non-numeric text makes Double.valueOf throw NumberFormatException.
        value = Double.valueOf(TextUtils.isEmpty(carMustSpend) ? "0.0" : carMustSpend);
        return value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

}
