/*
 * Binds Theme objects into preview items for a RecyclerView, each colouring a background image and
 * three bars and loading a logo from the app's assets. The list starts empty and is replaced whole
 * by setThemes, which refreshes every item; a click on an item hands its theme to the listener
 * given at construction.
 */
package com.tormerel.mywallet.ui.firstsetting;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.model.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared with the raw adapter type, so onBindViewHolder casts to ThemeViewHolder; this holds
 * because createThemeHolder is the only place holders are made.
 */
public class ThemeAdapter extends RecyclerView.Adapter {
    private static final String TAG = "e";
    private Context context;
    private List<Theme> themes;

    private OnThemeClickListener listener;

    public ThemeAdapter(Context context, OnThemeClickListener listener) {
        this.context = context;
        this.themes = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Keeps the passed reference as is; it must not be null, since getItemCount calls size() on
     * it.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list being displayed, which ThemeSettingFragment indexes by adapter
     * position.
     */
    public List<Theme> getThemes() {
        return themes;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThemeHolder((ThemeViewHolder) holder, position);
    }


    /**
     * viewType is ignored; every item uses the one item_theme_firt layout.
     */
    public ThemeViewHolder createThemeHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme_firt, parent, false);
        return new ThemeViewHolder(view);
    }

    /**
     * The click listener is set on every bind because holders are recycled, and the final local
     * makes each click report the theme bound at that time.
     */
    public void bindThemeHolder(ThemeViewHolder holder, int position) {
        final Theme theme = themes.get(position);
        holder.bind(theme);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onThemeClick(theme);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Inner rather than static so bind can use the adapter's context for Glide.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        ImageView logoImage;
        View bar1, bar2, bar3;

        public ThemeViewHolder(View view) {
            super(view);
            backgroundImage = (ImageView) view.findViewById(R.id.ivThemeBg);
            logoImage = (ImageView) view.findViewById(R.id.ivThemeLogo);
            bar1 = view.findViewById(R.id.view20);
            bar2 = view.findViewById(R.id.view21);
            bar3 = view.findViewById(R.id.view22);
        }

        void bind(Theme theme) {
            // The background color is applied only when background_color is non-empty. Color
            // values must be in a form Color.parseColor accepts, such as #RRGGBB, or it throws.
            if (theme.getBackground_color() != null && theme.getBackground_color().length() > 0) {
                backgroundImage.setBackgroundColor(Color.parseColor(theme.getBackground_color()));
            }
            if (theme.getLogo() != null) {
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/theme/%s", theme.getLogo()))).into(logoImage);
            }
            // All three bars take the same background_title colour; unlike the background colour
            // it is only checked for null.
            if (theme.getBackground_title() != null) {
                bar1.setBackgroundColor(Color.parseColor(theme.getBackground_title()));
                bar2.setBackgroundColor(Color.parseColor(theme.getBackground_title()));
                bar3.setBackgroundColor(Color.parseColor(theme.getBackground_title()));
            }
        }
    }

    public interface OnThemeClickListener {
        void onThemeClick(Theme theme);
    }
}
