package com.talranor.demo.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.talranor.demo.models.FilterData;
import com.talranor.demo.models.SortData;
import com.talranor.demo.utils.AESCryptNew;
import com.google.gson.Gson;

/**
 * Data Saving class
 */

public class ByjiSharedPreference {

    private final String DEFALUT_STRING_VALUE = "";
    private final int DEFALUT_INT_VALUE = 0;
    private final long DEFAULT_LONG_VALUE = 0L;
    private final boolean DEFALUT_BOOLEAN_VALUE = false;
    private final String SHAREDPREFERENCES_NAME = "BYJI_PREFERENCES";
    private SharedPreferences sharedpre = null;
    private SharedPreferences sharedpreOffline = null;
    private AESCryptNew aesCryptNew;

    /**
     * With a null context every field stays null, and every put and get below then throws
     * NullPointerException.
     */
    ByjiSharedPreference(final Context context) {

        if (context != null) {

            sharedpre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedpreOffline = context.getSharedPreferences("OFFLINE_BYJI_PREFERENCES", Context.MODE_PRIVATE);
            aesCryptNew = new AESCryptNew("YOUR_AES_KEY_16B");
        }
    }

    /*
     * Get shared preference
     * @param context   application context
     * @return          SharedPreference
     */
    public SharedPreferences getPreference(final Context context) {

        // Values read through these raw preferences are the stored hex strings, not decrypted
        // text.
        return sharedpre != null ? sharedpre : context.getSharedPreferences(SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * To put values  to preference by passing key, value
     *
     * @param key   key value
     * @param value string value
     */
    @SuppressLint("CommitPrefEdits")
    public void putStringValues(final String key, final String value) {

        SharedPreferences.Editor editor = sharedpre.edit();
        // The plain value is written first and replaced by the encrypted hex only if encryption
        // succeeds. If encryption throws, the plain value is what gets committed.
        editor.putString(key, value);
        try {
            // An empty string is stored unencrypted, and getStringValues returns it without
            // decrypting. A null value throws here inside the try, so the plain putString(key,
            // null) stands and the key is removed.
            if (!value.equals("")) {
                editor.putString(key, AESCryptNew.bytesToHex(aesCryptNew.encrypt(value)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commit writes synchronously on the calling thread; clearValues uses the asynchronous
        // apply instead.
        editor.commit();
    }

    /**
     * To put values  to preference by passing key, value
     *
     * @param key   key value
     * @param value integer value
     */
    @SuppressLint("CommitPrefEdits")
    void putIntValues(final String key, final int value) {

        putStringValues(key, String.valueOf(value));
    }

    /**
     * To put values  to preference by passing key, value
     *
     * @param key   key value
     * @param value boolean value
     */
    @SuppressLint("CommitPrefEdits")
    public void putBooleanValues(final String key, final boolean value) {

        putStringValues(key, String.valueOf(value));
    }

    /**
     * To get  values  from preference by passing key
     *
     * @param key key value
     * @return string value
     */
    public String getStringValues(final String key) {

        // A missing key yields "". If decryption throws, the stored string is returned unchanged.
        String ret = sharedpre.getString(key, DEFALUT_STRING_VALUE);
        try {
            if (ret.equals("")) {
                return ret;
            }
            ret = new String(aesCryptNew.decrypt(ret));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * To get  values  from preference by passing key
     *
     * @param key key value
     * @return integer value
     */
    public int getIntValues(final String key) {

        // Unset maps to 0. A non-numeric stored string throws NumberFormatException.
        String ret = getStringValues(key).equals("") ? "0" : getStringValues(key);
        return Integer.parseInt(ret);
    }

    /**
     * To get  values  from preference by passing key
     *
     * @param key key value
     * @return boolean value
     */
    public boolean getBooleanValues(final String key) {

        // Unset maps to false, and so does anything other than "true" in any case.
        String ret = getStringValues(key).equals("") ? "false" : getStringValues(key);
        return Boolean.parseBoolean(ret);
    }

    /**
     * To Clear All
     */
    @SuppressLint("CommitPrefEdits")
    public void clearAll() {

        sharedpre.edit().clear().commit();
    }

    /**
     * To Clear All offline Preference
     *
     * @param context context
     */
    @SuppressLint("CommitPrefEdits")
    public void clearOfflinePreference(final Context context) {

        sharedpreOffline.edit().clear().commit();
    }


    /**
     * To put values  to Offline preference by passing key, value
     *
     * @param key   key value
     * @param value string value
     */
    @SuppressLint("CommitPrefEdits")
    void putOfflineStringValue(final String key, final String value) {

        SharedPreferences.Editor editor = sharedpreOffline.edit();
        editor.putString(key, value);
        try {
            // Unlike putStringValues, this encrypts empty strings too.
            editor.putString(key, AESCryptNew.bytesToHex(aesCryptNew.encrypt(value)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * To get values  from Offline preference by passing key
     *
     * @param key key value
     */
    String getOfflineStringValue(final String key) {

        String ret = sharedpreOffline.getString(key, DEFALUT_STRING_VALUE);
        try {
            if (ret.equals("")) {
                return ret;
            }
            ret = new String(aesCryptNew.decrypt(ret));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Filter and sort objects are stored as JSON through the encrypted string path.
     */
    void putFilterValues(String key, FilterData filterData) {

        Gson gson = new Gson();
        String json = gson.toJson(filterData);
        putStringValues(key, json);
    }

    void putSortValues(String key, SortData sortData) {

        Gson gson = new Gson();
        String json = gson.toJson(sortData);
        putStringValues(key, json);
    }

    void clearValues(String key) {

        sharedpre.edit().remove(key).apply();
    }

    FilterData getFilterValues(String key) {

        String json = getStringValues(key);
        Gson gson = new Gson();
        // An unset key gives "", which Gson parses to null; an empty FilterData is returned
        // instead.
        FilterData filterData = gson.fromJson(json, FilterData.class);
        if (filterData == null) {
            filterData = new FilterData();
        }
        return filterData;
    }

    /**
     * Unlike getFilterValues, this returns null when nothing is stored.
     */
    SortData getSortValues(String key) {

        String json = getStringValues(key);
        Gson gson = new Gson();
        SortData sortData = gson.fromJson(json, SortData.class);
        if (sortData == null) {
            sortData = null;
        }
        return sortData;
    }

}
