/*
 * Lists categories for picking, with an "add new" row as the last entry, built from an empty
 * Category that setCategories appends. Rows whose category has no name become the add row; all
 * other rows show a name and an icon, and their clicks go to a CategoryAdapterListener. Categories
 * loaded from the database also show a delete button. After a confirmation dialog, that button
 * deletes the CommonValue with the category's ID and, on success, drops the row from the list.
 */
package com.tormerel.mywallet.ui.transaction.category;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db.CommonValueDB;
import com.tormerel.mywallet.model.Category;
import com.tormerel.mywallet.model.CommonValue;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the same list object the caller passes in, so the caller and this adapter see each
     * other's changes.
     */
    private List<Category> categories;
    private CategoryAdapterListener listener;
    private Context context;

    public CategoryAdapter(Context context, CategoryAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list and appends the placeholder to it; calling this twice with the same
     * list adds a second placeholder.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        this.categories.add(new Category());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for named categories and 2 for the placeholder, so everything
        // except 1 gets the add-new layout.
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_add_new_category, parent, false);
            return new AddNewViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listeners below can capture this category.
        final Category category = categories.get(position);
        if (holder instanceof CategoryViewHolder) {
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.bindCategory(category);
            // Listeners are set on every bind because holders are recycled between categories.
            categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategoryClick(category);
                }
            });

            categoryViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.confirm_delete)
                            .content(R.string.confirm_delete_content_category)
                            .positiveColorRes(R.color.red)
                            .positiveText(R.string.agree)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    // User-added categories are stored as CommonValue rows whose
                                    // ID is the category ID, so a CommonValue with only that ID
                                    // set is passed to the delete call.
                                    String id = category.getCategoryID();
                                    CommonValue item = new CommonValue();
                                    item.setCommonValueID(id);
                                    boolean isSuccess = CommonValueDB.getInstance().delete(item);
                                    if (isSuccess) {
                                        // The row disappears only when the database delete
                                        // succeeds; on failure the list is left unchanged.
                                        categories.remove(category);
                                        notifyDataSetChanged();
                                    }
                                }
                            })
                            .negativeText(R.string.cancel)
                            .show();
                }
            });

            // Icons are asset files under categoryicon, named by the category's icon field.
            Uri uri = Uri.parse(String.format("file:///android_asset/categoryicon/%s", category.getCategoryIcon()));
            Glide.with(context).load(uri).into(categoryViewHolder.iconView);

        } else {
            // The add-new row has no other content; tapping it asks the listener to start creating
            // a category.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddNewClick();
                }
            });

        }
    }

    /**
     * Any category with a null name, not only the last one, renders as the add row.
     */
    @Override
    public int getItemViewType(int position) {
        // The trailing placeholder category without a name is the "add new" row
        if (categories.get(position).getCategoryName() == null)
            return 2;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder row, and the list must already be set.
        return categories.size();
    }

    public class AddNewViewHolder extends RecyclerView.ViewHolder {
        public AddNewViewHolder(View v) {
            super(v);
        }
    }


    /**
     * Holds a category row's name, icon and delete button.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private final ImageView iconView, deleteView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            iconView = (ImageView) view.findViewById(R.id.ivIcon);
            deleteView = (ImageView) view.findViewById(R.id.ivDelete);
        }

        private void bindCategory(Category item) {
            nameView.setText(item.getCategoryName());
            // The delete button appears only for categories flagged as loaded from the database;
            // built-in categories show no delete button.
            if (item.isLoadDb()) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the hosting fragment to handle a chosen category or a tap on the add-new row.
     */
    interface CategoryAdapterListener {
        void onCategoryClick(Category item);

        void onAddNewClick();
    }
}
