/*
 * Shows the themes parsed from the themes.json asset in a scaled carousel and saves the centered
 * one as JSON under theme_current in CacheBase. Its next button either ends setup and restarts
 * MainActivity, when the host was started with IsOnlyTheme true, or replaces this screen with
 * FirstSettingActivityFragment in the same R.id.content container. From there the flow continues
 * to AddCardFragment, which finishes setup the same way the theme-only path does.
 */
package com.tormerel.mywallet.ui.firstsetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.model.Theme;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ThemeSettingFragment extends Fragment implements ThemeAdapter.OnThemeClickListener {

    private DiscreteScrollView themesView;
    private ThemeAdapter themeAdapter;
    private TextView nextButton;
    /**
     * Read once from the host activity's intent; a missing extra counts as false, so the full
     * setup flow runs.
     */
    private boolean onlyTheme;

    public ThemeSettingFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup_ui, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onlyTheme = getActivity().getIntent().getBooleanExtra("IsOnlyTheme", false);
        themesView = (DiscreteScrollView) view.findViewById(R.id.rcvCards);
        nextButton = (TextView) view.findViewById(R.id.tvNext);

        nextButton.setOnClickListener(vClick -> {
            if (onlyTheme) {
                // Same flag, extra and task flags as AddCardFragment's next button, so a
                // theme-only run ends setup exactly as the full flow does.
                CacheBase.getInstance().putBoolean("Setting_FIRT", true);

                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("Firstttt", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ThemeSettingFragment.this.startActivity(intent);
                ThemeSettingFragment.this.getActivity().finish();
            } else {
                showFragment(new FirstSettingActivityFragment());
            }
        });

        themesView.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(1f).setMinScale(0.85f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        themeAdapter = new ThemeAdapter(getContext(), this);
        themesView.setAdapter(themeAdapter);

        // The anonymous TypeToken subclass carries the List<Theme> type so Gson builds Theme
        // elements instead of generic maps.
        List<Theme> themes = GsonHelper.createGson().fromJson(readThemesJson(), new TypeToken<List<Theme>>() {
        }.getType());

        themeAdapter.setThemes(themes);

        // Remember the centered theme as the current one
        themesView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                Log.e("ItemChanged", adapterPosition + "");
                // adapterPosition indexes the adapter's own list, and the whole Theme object is
                // serialized, not just a name or index.
                CacheBase.getInstance().putString("theme_current", GsonHelper.createGson().toJson(themeAdapter.getThemes().get(adapterPosition)));
            }
        });
    }

    /**
     * Reads the whole asset into one buffer sized from available() and decodes it as UTF-8; any
     * IOException is printed and null is returned.
     */
    public String readThemesJson() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("themes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onThemeClick(Theme theme) {

    }

    /**
     * Replaces the host's R.id.content, the same container FirstSettingActivityFragment later
     * swaps for AddCardFragment.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }
}
