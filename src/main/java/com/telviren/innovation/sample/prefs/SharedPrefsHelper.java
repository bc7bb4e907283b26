/*
 * Process-wide wrapper over one private SharedPreferences file. Strings, Integer, Long, Float and
 * Boolean are stored natively, and any other object is stored as a JSON string through Gson. get
 * reads values back using the same split, chosen by the class it is asked for.
 */
package com.telviren.innovation.sample.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telviren.innovation.sample.MainApplication;

public class SharedPrefsHelper {
    private SharedPreferences preferences;
    private static SharedPrefsHelper instance;
    private Gson gson = new Gson();

    private SharedPrefsHelper() {
        preferences = MainApplication.getInstance().getSharedPreferences("check_in_share_pref",
                Context.MODE_PRIVATE);
    }

    /**
     * Created on first call, which requires MainApplication's instance to exist already.
     */
    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }


    /**
     * Removes object from preference by key.
     *
     * @param key key used to retrieve data.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }


    /**
     * Missing keys give "", 0, false, 0f or 0L for the native types, so SplashActivity's missing
     * TIME_SESSION reads as 0. Any other class is parsed from the stored JSON string.
     */
    public <T> T get(String key, Class<T> clazz){
        if (clazz == String.class){
            return (T) preferences.getString(key, "");
        }
        if (clazz == Integer.class){
            return (T) Integer.valueOf(preferences.getInt(key, 0));
        }
        if (clazz == Boolean.class){
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        }
        if (clazz == Float.class){
            return (T) Float.valueOf(preferences.getFloat(key, 0));
        }
        if (clazz == Long.class){
            return (T) Long.valueOf(preferences.getLong(key, 0));
        }
        return gson.fromJson(preferences.getString(key, ""), clazz);
    }

    public <T> void put(String key, T data){
        SharedPreferences.Editor editor = preferences.edit();
        // The branch is chosen by runtime type, so a Double or a null falls through to the JSON
        // branch.
        if (data instanceof Integer){
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof String){
            editor.putString(key, (String) data);
        } else if (data instanceof Boolean){
            editor.putBoolean(key, (Boolean) data);
        }  else {
            String json = gson.toJson(data);
            editor.putString(key, json);
        }
        // apply writes to disk in the background, but later reads through the same preferences
        // object see the new value at once.
        editor.apply();
    }
}
