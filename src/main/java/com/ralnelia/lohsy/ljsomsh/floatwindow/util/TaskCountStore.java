package com.ralnelia.lohsy.ljsomsh.floatwindow.util;

import android.content.Context;

/**
 * Counts kept in the float window's preferences.
 */
public class TaskCountStore {

    private static final String FILE_NAME = "mosdk_float_window";

    /** The stored value of key, or defaultValue when none is stored. */
    public static Object get(Context context, String key, Object defaultValue) {
        // getAll returns any stored type, so a value of a different type than defaultValue is
        // returned as it is.
        Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
