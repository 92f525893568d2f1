/*
 * Generic base for keyed caches: each instance turns objects of its class into JSON with Gson and
 * stores them as strings in one private "cache" preferences file. The static context must be set
 * by init before any other call, because sp() dereferences it. All subclasses share that file, so
 * equal keys overwrite each other.
 */
package com.lordatix.communityclient.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Objects kept as JSON in SharedPreferences by key. MyApplication calls init(this) at start-up.
 */
public class SpCache<T> {
    private static Context context;
    private final Class<T> type;

    SpCache(Class<T> type) {
        this.type = type;
    }

    public static void init(Context c) {
        context = c;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public boolean isExist(String key) {
        return sp().contains(key);
    }

    /**
     * Returns null when the key is absent, since getString falls back to null and Gson gives null
     * for null input.
     */
    public T loadAccount(String key) {
        return new Gson().fromJson(sp().getString(key, null), type);
    }

    /**
     * apply commits in memory at once and writes to disk in the background.
     */
    public void saveAccount(T t, String key) {
        sp().edit().putString(key, new Gson().toJson(t)).apply();
    }

    public void clearAccount(String key) {
        sp().edit().remove(key).apply();
    }
}
