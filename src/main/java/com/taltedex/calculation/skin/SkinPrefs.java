/*
 * Reads and writes single values of the "user_data" SharedPreferences file, choosing the typed
 * SharedPreferences call from the runtime type of the given default or value. Writes go through
 * EditorCompat, which calls apply() when the Editor has it and commit() otherwise.
 */
package com.taltedex.calculation.skin;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 皮肤配置
 */
public class SkinPrefs {

    public static Object getValue(Context context, String key, Object defaultObject) {
        SharedPreferences preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // The default's type picks the getter: "" returns a String and 3 an Integer, while a
        // default of any other type, such as a Double or null, returns null without reading. A
        // stored value of a different type makes the SharedPreferences getter throw
        // ClassCastException.
        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void putValue(Context context, String key, Object object) {
        SharedPreferences.Editor edit = context.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            edit.putString(key, (String) object);
        } else if (object instanceof Integer) {
            edit.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            edit.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            edit.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            edit.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString() text, so a Double 1.5 becomes "1.5"; a
            // null object throws NullPointerException here.
            edit.putString(key, object.toString());
        }
        EditorCompat.apply(edit);
    }

    private static class EditorCompat {

        /**
         * Looked up once when EditorCompat is first used; null means the Editor has no apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        // 优先 apply，不可用时退回 commit
        public static void apply(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
            // Reached when apply is unavailable or its reflective call fails, so the change is
            // still written, synchronously.
            editor.commit();
        }

    }

}
