/*
 * Keeps app flags, a theme position and version, and a stored identifier string in one
 * SharedPreferences file named "Preferences", behind typed getters and setters. Each getter passes
 * its own default for a key that was never written. On a fresh install, most flags read true,
 * "horizontal" and "visitor_mode" read false, and the ints read 0. Each setter writes a single key
 * in its own edit.
 */
package com.taltedex.calculation.g;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    /**
     * Opened once in the constructor; every accessor reads and writes through this one instance.
     */
    private SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
    }

    public boolean isFunction() {
        return preferences.getBoolean("function", true);
    }

    public void setFunction(boolean functional) {
        // apply() updates the in-memory value at once and queues the disk write, so a following
        // isFunction() call already sees the change.
        preferences.edit().putBoolean("function", functional).apply();
    }

    public boolean isVoice() {
        return preferences.getBoolean("voice", true);
    }

    public void setVoice(boolean voice) {
        preferences.edit().putBoolean("voice", voice).apply();
    }

    public boolean isShake() {
        return preferences.getBoolean("shake", true);
    }

    public void setShake(boolean shake) {
        preferences.edit().putBoolean("shake", shake).apply();
    }

    public boolean isHorizontal() {
        return preferences.getBoolean("horizontal", false);
    }

    public void setHorizontal(boolean horizontal) {
        preferences.edit().putBoolean("horizontal", horizontal).apply();
    }

    public boolean isInitPermission() {
        return preferences.getBoolean("init_permission", true);
    }

    public void setInitPermission(boolean init) {
        // commit() writes to disk before returning, unlike the apply() setters, whose disk write
        // finishes later in the background; in both cases the new value is readable from this
        // object right away.
        preferences.edit().putBoolean("init_permission", init).commit();
    }

    public boolean isShowAgreement() {
        return preferences.getBoolean("show_agreement", true);
    }

    public void setShowAgreement(boolean show) {
        preferences.edit().putBoolean("show_agreement", show).commit();
    }

    public boolean isFirstConvert() {
        return preferences.getBoolean("is_first_convert", true);
    }

    public void setFirstConvert(boolean firstConvert) {
        preferences.edit().putBoolean("is_first_convert", firstConvert).apply();
    }

    public boolean isThemeMode() {
        return preferences.getBoolean("theme_mode", true);
    }

    public void setThemeMode(boolean mode) {
        preferences.edit().putBoolean("theme_mode", mode).commit();
    }

    public boolean isVisitorMode() {
        return preferences.getBoolean("visitor_mode", false);
    }

    public void setVisitorMode(boolean visitor) {
        preferences.edit().putBoolean("visitor_mode", visitor).commit();
    }

    public int getThemePos() {
        return preferences.getInt("theme_pos", 0);
    }

    public int getThemeVersion() {
        return preferences.getInt("theme_version",0);
    }

    public void setThemeVersion(int version) {
        preferences.edit().putInt("theme_version",version).apply();
    }

    /**
     * Read only: results are grouped ("1,234") unless "thousands_separator" is stored false.
     */
    public boolean isThousandsSeparator() {
        return preferences.getBoolean("thousands_separator", true);
    }

    public String getOaid() {
        // Returns the empty string, never null, when no identifier has been saved.
        return preferences.getString("oaid", "");
    }

    public void setOaid(String oaid) {
        preferences.edit().putString("oaid", oaid).apply();
    }

}
