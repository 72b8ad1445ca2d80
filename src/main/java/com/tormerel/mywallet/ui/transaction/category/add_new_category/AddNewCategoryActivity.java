/*
 * Lists the icon files found under assets/categoryicon in a five-column grid and keeps the tapped
 * one in selectedIcon. On save it checks the trimmed name and inserts a new CommonValue with a
 * random UUID and the current date. It then posts EventReloadCategory and returns RESULT_OK. The
 * inner adapter reads the activity's icons array and selectedIcon directly, and each tap rebinds
 * the whole grid so that only one cell carries the selected background.
 */
package com.tormerel.mywallet.ui.transaction.category.add_new_category;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.CommonValueDB;
import com.tormerel.mywallet.events.EventReloadCategory;
import com.tormerel.mywallet.model.CommonValue;
import com.tormerel.mywallet.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * Name and icon of a new category of the "type" extra (0 expense, 1 income). It is saved as a
 * CommonValue (Data = name, More = icon file under assets/categoryicon) and EventReloadCategory
 * tells the picker to reload that type.
 */
public class AddNewCategoryActivity extends BaseActivity {
    private EditText nameEdit;
    /**
     * Starts as an empty array, so if listing the assets throws, the adapter reports zero items
     * instead of failing on a missing array.
     */
    private String[] icons = new String[0];
    /**
     * Saved when the user taps no icon. Its cell starts highlighted only if the folder holds a
     * file with exactly this name.
     */
    private String selectedIcon = "other.png";
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.add_new_category);

        // Defaults to 0 when the extra is missing. The same value is stored as the CommonValue
        // type and sent in EventReloadCategory.
        type = getIntent().getIntExtra("type", 0);
        nameEdit = (EditText) findViewById(R.id.edtCategoryName);

        try {
            icons = getAssets().list("categoryicon");
        } catch (IOException e) {
            // On failure the grid stays empty, but a category can still be saved with the default
            // icon.
            e.printStackTrace();
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvIcon);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(new IconAdapter());

        FloatingActionButton fabSave = (FloatingActionButton) findViewById(R.id.fab);
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When saveCategory returns false, nothing is posted and no result is set, so the
                // screen stays open for correction.
                if (saveCategory()) {
                    EventBus.getDefault().post(new EventReloadCategory(type));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * The name is trimmed first, so "   " becomes "" and is refused with a shake and a toast.
     * Otherwise the result is whatever CommonValueDB.insert reports.
     */
    private boolean saveCategory() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            ViewCommon.playAnimError(nameEdit);
            Toast.makeText(this, R.string.valid_category_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        CommonValue value = new CommonValue();
        // A fresh random ID on every save, so saving the same name twice gives two separate
        // categories.
        value.setCommonValueID(UUID.randomUUID().toString());
        value.setType(type);
        value.setData(name);
        value.setMore(selectedIcon);
        value.setDate(new Date());
        return CommonValueDB.getInstance().insert(value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {
        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_icon, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            final String icon = icons[position];
            Glide.with(AddNewCategoryActivity.this)
                    .load(Uri.parse("file:///android_asset/categoryicon/" + icon))
                    .into(holder.iconView);
            // The chosen icon is marked by its background.
            holder.itemView.setBackgroundColor(icon.equals(selectedIcon)
                    ? ContextCompat.getColor(AddNewCategoryActivity.this, R.color.category_icon_selected)
                    : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIcon = icon;
                    // Rebinds every cell, not just the tapped one, so the cell selected before
                    // loses its background.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }
    }

    private static class IconViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;

        IconViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.ivIcon);
        }
    }
}
