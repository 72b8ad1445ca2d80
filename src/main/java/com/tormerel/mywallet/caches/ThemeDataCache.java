/*
 * Stores a list of Theme objects as one JSON array string under KEY_THEME in CacheBase, through
 * one eagerly created instance. Each method reads the whole list and converts it with Gson,
 * changes it in memory and, for insert and remove, writes the whole list back, so no state is held
 * between calls. A missing stored value counts as an empty list.
 */
package com.tormerel.mywallet.caches;

import com.google.gson.reflect.TypeToken;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.model.Theme;

import java.util.ArrayList;
import java.util.List;

public class ThemeDataCache {

    public static final String KEY_THEME = "id_themes";

    private static ThemeDataCache themeDataCache = new ThemeDataCache();

    public static ThemeDataCache getInstance() {
        return themeDataCache;
    }

    public void insertTheme(Theme theme) {
        String sTheme = CacheBase.getInstance().getString(KEY_THEME, null);
        List<Theme> lstTheme = new ArrayList<>();
        if (sTheme != null) {
            lstTheme.addAll(GsonHelper.createGson().fromJson(sTheme, new TypeToken<ArrayList<Theme>>() {
            }.getType()));
        }
        boolean check = false;
        for (int i = 0; i < lstTheme.size(); i++) {
            // Ids are compared ignoring case, so with stored ids A and b, inserting a theme with
            // id B replaces the second entry and the list stays at two; with no match the theme is
            // appended.
            if (lstTheme.get(i).getId().equalsIgnoreCase(theme.getId())) {
                lstTheme.set(i, theme);
                check = true;
                break;
            }
        }
        if (!check) {
            lstTheme.add(theme);
        }
        CacheBase.getInstance().putString(KEY_THEME, GsonHelper.createGson().toJson(lstTheme));
    }

    public void removeTheme(Theme theme) {
        String sTheme = CacheBase.getInstance().getString(KEY_THEME, null);
        List<Theme> lstTheme = new ArrayList<>();
        if (sTheme != null) {
            lstTheme.addAll(GsonHelper.createGson().fromJson(sTheme, new TypeToken<ArrayList<Theme>>() {
            }.getType()));
        }
        for (int i = 0; i < lstTheme.size(); i++) {
            if (lstTheme.get(i).getId().equalsIgnoreCase(theme.getId())) {
                // Only the first case-insensitive match is removed; when none matches, the
                // unchanged list is still written back.
                lstTheme.remove(i);
                break;
            }
        }
        CacheBase.getInstance().putString(KEY_THEME, GsonHelper.createGson().toJson(lstTheme));
    }
    public List<Theme> getLisTheme() {
        String sTheme = CacheBase.getInstance().getString(KEY_THEME, null);
        List<Theme> lstTheme = new ArrayList<>();
        if (sTheme != null) {
            lstTheme.addAll(GsonHelper.createGson().fromJson(sTheme, new TypeToken<ArrayList<Theme>>() {
            }.getType()));
        }
        return lstTheme;
    }
}
