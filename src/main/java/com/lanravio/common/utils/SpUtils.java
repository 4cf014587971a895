package com.lanravio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key-value store, one SharedPreferences file. Values keep their type (String, int,
 * boolean, long, float); lists are stored as Gson JSON.
 */
public final class SpUtils {

    private static final String FILE_NAME = "app_prefs";
    private static final Gson GSON = new Gson();

    private static SharedPreferences preferences;

    private SpUtils() {
    }

    /** Opens the store on the application context, so later calls work without a live Context. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        if (preferences == null) {
            init(context);
        }
        return preferences;
    }

    /** Stores a String, Integer, Boolean, Long or Float; any other value is stored as its String. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** Reads a value of the type of {@code defaultValue}; the default when nothing is stored. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static Long getLong(Context context, String key, Long defaultValue) {
        SharedPreferences sp = prefs(context);
        return sp.contains(key) ? Long.valueOf(sp.getLong(key, 0L)) : defaultValue;
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putList(Context context, String key, List<?> list) {
        prefs(context).edit().putString(key, GSON.toJson(list)).apply();
    }

    /** The list stored under the key; an empty list when there is none. */
    public static <T> List<T> getList(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        return list == null ? new ArrayList<>() : list;
    }
}
