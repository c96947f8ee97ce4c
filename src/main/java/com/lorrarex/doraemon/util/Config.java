/*
 * Static wrapper around one private SharedPreferences file that stores user settings, the push
 * client id, the last location, cached online config and several timestamps. init must run before
 * any other method, because every accessor other than getChannel uses the preferences field it
 * sets. Methods are synchronized on the class, and writes use apply, which commits to disk in the
 * background. Objects such as the location and the online config are stored as Gson JSON strings.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.api.model.OnlineConfig;
import com.google.gson.Gson;

public class Config {

    /**
     * Must be called once, with any context, before any preference accessor; until then the field
     * is null.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("doraemon_config", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    private static SharedPreferences preferences;

    private static String channel;

    /**
     * Only ever assigned here, so the fixed value fills it on the first call and is returned from
     * then on.
     */
    public static synchronized String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = "yingyongbao";
        }
        return channel;
    }

    public static synchronized void setPushEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_push", enabled);
        editor.apply();
    }

    public static synchronized boolean isPushEnabled() {
        // Defaults to true, so push is on until the user turns it off; the sound and keep-photo
        // flags work the same way.
        return preferences.getBoolean("is_push", true);
    }

    public static synchronized void setSoundEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_open_sound", enabled);
        editor.apply();
    }

    public static synchronized boolean isSoundEnabled() {
        return preferences.getBoolean("is_open_sound", true);
    }

    public static synchronized void setKeepPhoto(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("keep_photo", enabled);
        editor.apply();
    }

    public static synchronized boolean isKeepPhoto() {
        return preferences.getBoolean("keep_photo", true);
    }

    public static synchronized void setPushClientId(String clientId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("push_client_id", clientId);
        editor.apply();
    }

    public static synchronized void setFilterName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("filter_name", name);
        editor.apply();
    }

    public static synchronized String getFilterName() {
        // An empty string means no filter has been chosen.
        return preferences.getString("filter_name", "");
    }

    public static synchronized LatLon getLastKnownLocation() {
        String json = preferences.getString("last_known_location", null);
        // Returns null when no location was ever saved; otherwise Gson rebuilds a LatLon from the
        // stored JSON.
        return json != null ? new Gson().fromJson(json, LatLon.class) : null;
    }

    public static synchronized void setLastKnownLocation(LatLon location) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_known_location", new Gson().toJson(location));
        editor.apply();
    }

    public static synchronized void setLastLocationSuccessTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_location_success_time", value);
        editor.apply();
    }

    public static synchronized long getLastLocationSuccessTime() {
        // Epoch milliseconds, with 0 meaning no successful fix was recorded; the other time
        // getters use the same convention.
        return preferences.getLong("last_location_success_time", 0);
    }

    public static synchronized void markRecommendSubjectsFetched() {
        SharedPreferences.Editor editor = preferences.edit();
        // Records the current time, so callers can compare it with System.currentTimeMillis() to
        // decide whether to fetch again.
        editor.putLong("fetch_recommend_subjects_time", System.currentTimeMillis());
        editor.apply();
    }

    public static synchronized long getFetchRecommendSubjectsTime() {
        return preferences.getLong("fetch_recommend_subjects_time", 0);
    }

    public static synchronized void markFrozenStart() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("frozen_start_time", System.currentTimeMillis());
        editor.apply();
    }

    public static synchronized long getFrozenStartTime() {
        return preferences.getLong("frozen_start_time", 0);
    }

    /**
     * The JSON and its fetch time go in one editor and one apply, so getFetchOnlineConfigTime
     * always matches the stored config.
     */
    public static synchronized void setOnlineConfig(OnlineConfig onlineConfig) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("online_config", new Gson().toJson(onlineConfig));
        editor.putLong("fetch_online_config_time", System.currentTimeMillis());
        editor.apply();
    }

    public static synchronized OnlineConfig getOnlineConfig() {
        String json = preferences.getString("online_config", null);
        // Null until setOnlineConfig has run at least once.
        return json != null ? new Gson().fromJson(json, OnlineConfig.class) : null;
    }

    public static synchronized boolean shouldShowGuide() {
        // Despite the key name, a true value means the guide should still be shown; the default is
        // true, so a fresh install shows it, and the slide guide below follows the same rule.
        return preferences.getBoolean("is_guide_shown", true);
    }

    public static synchronized void setShouldShowGuide(boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_guide_shown", show);
        editor.apply();
    }

    public static synchronized boolean shouldShowSlideGuide() {
        return preferences.getBoolean("is_slide_guide_shown", true);
    }

    public static synchronized void setShouldShowSlideGuide(boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_slide_guide_shown", show);
        editor.apply();
    }

    /**
     * Set only by setOnlineConfig; 0 means the config was never fetched.
     */
    public static synchronized long getFetchOnlineConfigTime() {
        return preferences.getLong("fetch_online_config_time", 0);
    }

}
