/*
 * Common base for the app's screens. It wraps the context with the locale from LanguageCommon,
 * colors the status bar and the action bar from the current theme, and re-applies the manifest
 * label as the title. The current theme is kept as JSON under the key "theme_current" in
 * CacheBase. When that key is empty, the first theme from the bundled themes.json asset list is
 * picked and cached; themes from ThemeDataCache are appended after the asset list. super.onCreate
 * runs changeStatusBar before resetTitles.
 */
package com.tormerel.mywallet.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.tormerel.mywallet.caches.ThemeDataCache;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied here, before any resource is loaded, so every string this activity
        // reads comes from the chosen language.
        super.attachBaseContext(LanguageCommon.getInstance().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeStatusBar();
        resetTitles();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(getSupportActionBar() != null){
            // The action bar is recolored on every start, so a theme change stored in the cache
            // shows when the user returns to this screen.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getThemeCurrent().getBackground_color())));
        }
    }

    private void resetTitles()
    {
        try
        {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            // labelRes is 0 when the manifest gives this activity no label resource, and the title
            // is then left as it was.
            if(info.labelRes !=0)
            {
                setTitle(info.labelRes);
            }
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public Theme getThemeCurrent()
    {
        Theme mThemeCurrent;
        // Each call parses the cached JSON again, so no Theme object is kept between calls.
        if(CacheBase.getInstance().getString("theme_current") != null)
        {
            mThemeCurrent = GsonHelper.createGson().fromJson(CacheBase.getInstance().getString("theme_current"), Theme.class);
            return mThemeCurrent;
        }
        try
        {
            // An empty list makes get(0) throw, and any exception leads to a Theme named "other"
            // with no colors set. That theme is not cached, so the next call tries again.
            mThemeCurrent = getThemes().get(0);
            CacheBase.getInstance().putString("theme_current", GsonHelper.createGson().toJson(mThemeCurrent));
            return mThemeCurrent;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            mThemeCurrent = new Theme();
            mThemeCurrent.setName("other");
            return mThemeCurrent;
        }
    }

    List<Theme> getThemes()
    {
        List<Theme> listTheme = GsonHelper.createGson().fromJson(readJSONFromAsset(),
                new TypeToken<List<Theme>>(){}.getType());
        // Asset themes come first, so index 0 is the first asset theme whenever the asset lists
        // any.
        listTheme.addAll(ThemeDataCache.getInstance().getLisTheme());
        return listTheme;
    }

    public String readJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("themes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            // A null result leads to getThemeCurrent's fallback theme.
            return null;
        }
        return json;
    }

    protected void changeStatusBar()
    {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // This guards the fallback theme, which has no background color.
            if(getThemeCurrent().getBackground_color() != null){
                window.setStatusBarColor(Color.parseColor(getThemeCurrent().getBackground_color()));
            }
        }
    }
}
