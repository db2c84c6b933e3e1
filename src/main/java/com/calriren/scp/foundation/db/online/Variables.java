/*
 * Keeps one shared object per process that reads the app's default preferences, and builds from
 * them the current language object and the image-download switch.
 */
package com.calriren.scp.foundation.db.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calriren.scp.foundation.db.online.container.LanguageScp;
import com.calriren.scp.foundation.db.online.fragments.LanguageScpFactory;

/**
 * One instance per process over the app's default preferences.
 */
public class Variables {
    private static final String KEY_CURRENT_LANGUAGE = "current_language";
    private static final String KEY_IS_NEED_DOWNLOAD_IMAGES = "is_need_download_images";
    private static Variables sVariables;
    private Context mContext;

    public static Variables getInstance(Context context) {
        if (sVariables == null) {
            sVariables = new Variables();
        }
        // Keeps the application context, so the static instance never holds an activity that has
        // been closed.
        sVariables.mContext = context.getApplicationContext();
        return sVariables;
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Built for the language stored now, so a change made by ChoiceLanguage shows at once.
     */
    public LanguageScp getLanguageScp() {
        // Language 0 is used until current_language is stored. A new object is built on each call.
        return LanguageScpFactory.getLanguage(mContext, getSharedPreferences().getInt(KEY_CURRENT_LANGUAGE, 0));
    }

    public boolean isNeedDownloadImages() {
        // Images are downloaded until the switch is set to false.
        return getSharedPreferences().getBoolean(KEY_IS_NEED_DOWNLOAD_IMAGES, true);
    }

    public void setIsNeedDownloadImages(boolean isNeedDownloadImages) {
        getSharedPreferences().edit().putBoolean(KEY_IS_NEED_DOWNLOAD_IMAGES, isNeedDownloadImages).apply();
    }
}
