/*
 * Holds the app's fixed language choices and applies the stored language to a Context.
 * setNewLocale saves a name and code through CacheBase, and getLanguage reads the code back,
 * falling back to the device language. setLocale turns that code into a Locale, applies it to a
 * context and keeps it for getMyLocale.
 */
package com.tormerel.mywallet.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tormerel.mywallet.model.SettingLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageCommon {
    /**
     * Each code is a bare language code passed to new Locale with no country; "in" is the older
     * code Java's Locale uses for Indonesian.
     */
    public static String LANGUAGE_ENGLISH_NAME = "English";
    public static String LANGUAGE_ENGLISH_CODE = "en";
    public static String LANGUAGE_VIETNAMESE_NAME = "Tiếng Việt";
    public static String LANGUAGE_VIETNAMESE_CODE = "vi";
    public static String LANGUAGE_SPANISH_NAME = "Spanish";
    public static String LANGUAGE_SPANISH_CODE = "es";
    public static String LANGUAGE_PORTUGUESE_NAME = "Portuguese";
    public static String LANGUAGE_PORTUGUESE_CODE = "pt";
    public static String LANGUAGE_FRENCH_NAME = "French";
    public static String LANGUAGE_FRENCH_CODE = "fr";
    public static String LANGUAGE_RUSSIAN_NAME = "Russian";
    public static String LANGUAGE_RUSSIAN_CODE = "ru";
    public static String LANGUAGE_INDO_NAME = "Indonesia";
    public static String LANGUAGE_INDO_CODE = "in";


    /**
     * Created when the class loads, so initLangs runs once and every caller shares one list and
     * one remembered locale.
     */
    private static final LanguageCommon instance = new LanguageCommon();
    private Locale myLocale;
    private List<SettingLanguage> mList;

    private LanguageCommon() {
        initLangs();
    }

    /**
     * Singleton design pattern
     */
    public static LanguageCommon getInstance() {
        return instance;
    }

    //Danh sách các ngôn ngữ sẽ dùng trong ứng dụng
    private void initLangs() {
        // Only English, Vietnamese and Spanish are offered; the other constants are still matched
        // by MoneyUtils.getCurrency.
        mList = new ArrayList<>();
        mList.add(new SettingLanguage(LANGUAGE_ENGLISH_NAME, LANGUAGE_ENGLISH_CODE));
        mList.add(new SettingLanguage(LANGUAGE_VIETNAMESE_NAME, LANGUAGE_VIETNAMESE_CODE));
        mList.add(new SettingLanguage(LANGUAGE_SPANISH_NAME, LANGUAGE_SPANISH_CODE));
    }

    /**
     * Returns the internal list itself, so a caller that edits it changes what every later caller
     * sees.
     */
    public List<SettingLanguage> getSettingLanguages() {
        return mList;
    }

    /* Cần phải lưu Language trước khi dùng hàm này vì hàm này trực tiếp sử dụng CacheBase và
    đọc mã ngôn ngữ dưới Cache.
     *
     */
    public Context setLocale(Context mContext) {
        myLocale = new Locale(getLanguage());
        Resources res = mContext.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }

        // From API 24 the returned context carries the new configuration while mContext's own
        // resources stay unchanged, so callers must use the return value; older versions update
        // the Resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContext = mContext.createConfigurationContext(conf);
        } else {
            res.updateConfiguration(conf, dm);
        }

        return mContext;
    }

    public Locale getMyLocale() {
        // Before the first setLocale call this is the device default, which may differ from the
        // stored language.
        return myLocale != null ? myLocale : Locale.getDefault();
    }

    /*
     * Lấy mã Language đã lưu trên Cache bằng CacheBase
     */
    public String getLanguage() {
        return CacheBase.getInstance().getString(SharePrfKey.PREF_LANGUAGE_CODE_SELECTED, Locale.getDefault().getLanguage());
    }

    /**
     * Only saves the choice; it takes effect the next time setLocale runs with a context.
     */
    public void setNewLocale(String name, String code) {
        CacheBase.getInstance().putString(SharePrfKey.PREF_LANGUAGE_SELECTED, name);
        CacheBase.getInstance().putString(SharePrfKey.PREF_LANGUAGE_CODE_SELECTED, code);
    }
}
