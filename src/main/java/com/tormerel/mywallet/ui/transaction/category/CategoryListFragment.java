/*
 * Shows one category list: expense when the "Type" argument is 0 or absent, and income otherwise.
 * The list holds the built-in categories from the resource arrays, followed by the user's
 * categories stored as CommonValue rows. It is shared with a CategoryAdapter, which appends the
 * add-new placeholder. Picking a category returns its name, icon and type to the hosting activity
 * as RESULT_OK and finishes that activity. An EventReloadCategory of the same type rebuilds the
 * list in place.
 */
package com.tormerel.mywallet.ui.transaction.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db.CommonValueDB;
import com.tormerel.mywallet.events.EventReloadCategory;
import com.tormerel.mywallet.model.Category;
import com.tormerel.mywallet.model.CommonValue;
import com.tormerel.mywallet.ui.transaction.category.add_new_category.AddNewCategoryActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryListFragment extends Fragment implements CategoryAdapter.CategoryAdapterListener {
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private List<Category> categories;
    /**
     * 0 means expense and 1 means income; this value filters reload events and is returned with
     * the picked category.
     */
    private int type;

    public CategoryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so only a fragment whose view exists
        // receives reload events.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_add_category, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadCategory event) {
        // Both pages of the pager may be registered at once, so each page ignores events meant for
        // the other type.
        if (event.getType() != type) {
            return;
        }
        // The adapter holds this same list, so clearing and refilling it in place updates the
        // adapter without calling setCategories again.
        categories.clear();

        if (event.getType() == 1) {
            loadIncomeCategories();
        } else if (event.getType() == 0) {
            loadExpenseCategories();
        }

        // setCategories is not called again, so the placeholder must be re-added here as the last
        // item.
        categories.add(new Category());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the type stays 0, so the pager's argument-less fragments show
        // expenses.
        if (getArguments() != null) {
            type = getArguments().getInt("Type", 0);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.rcvCategory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        categories = new ArrayList<>();

        if (type == 0) {
            loadExpenseCategories();
        } else {
            loadIncomeCategories();
        }

        adapter = new CategoryAdapter(getContext(), this);
        adapter.setCategories(categories);
        recyclerView.setAdapter(adapter);
    }

    private void loadExpenseCategories() {
        List<CommonValue> commonExpenses =
                CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue WHERE Type = 0");
        // Names and icons are paired by index, and the loop runs over names, so the icon array
        // must be at least as long as the names array.
        String[] names = getContext().getResources().getStringArray(R.array.list_category_expense);
        String[] icons = getContext().getResources().getStringArray(R.array.list_category_expense_icon);

        for (int i = 0; i < names.length; i++) {
            // Built-in categories keep loadDb false and an unset ID, so they get no delete button.
            categories.add(new Category(null, names[i], 0, null, icons[i]));
        }

        for (CommonValue value : commonExpenses) {
            // A stored row's data is the category name and its more field is the icon file;
            // setting loadDb and the row ID makes the category deletable from the adapter.
            Category category = new Category(null, value.getData(), 0, null, value.getMore());
            category.setLoadDb(true);
            category.setCategoryID(value.getCommonValueID());
            categories.add(category);
        }
    }

    private void loadIncomeCategories() {
        // Same order as for expenses: built-in income categories first, then stored rows of Type
        // 1.
        String[] incomeNames = getContext().getResources().getStringArray(R.array.list_category_incoming);
        String[] incomeIcons = getContext().getResources().getStringArray(R.array.list_category_incoming_icon);
        for (int i = 0; i < incomeNames.length; i++) {
            categories.add(new Category(null, incomeNames[i], 0, null, incomeIcons[i]));
        }

        List<CommonValue> commonIncomes =
                CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue WHERE Type = 1");

        for (CommonValue value : commonIncomes) {
            Category category = new Category(null, value.getData(), 0, null, value.getMore());
            category.setLoadDb(true);
            category.setCategoryID(value.getCommonValueID());
            categories.add(category);
        }
    }

    @Override
    public void onCategoryClick(Category item) {
        Intent intent = new Intent();
        // The choice goes back to the activity that started the picker, and the picker closes at
        // once.
        intent.putExtra("name", item.getCategoryName());
        intent.putExtra("icon", item.getCategoryIcon());
        intent.putExtra("Type", type);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onAddNewClick() {
        Intent intent = new Intent(getContext(), AddNewCategoryActivity.class);
        // The new-category screen gets the type under the lowercase key "type", with request code
        // 210.
        intent.putExtra("type", type);
        startActivityForResult(intent, 210);
    }
}
