/*
 * The picking flag, read once from the intent, decides both the query loadCompartments runs and
 * what a row tap does. In pick mode the tapped compartment goes back serialized by GsonHelper's
 * Gson, and the screen closes. In edit mode, a RESULT_OK from the editor reruns the query, rebinds
 * the list and sets this screen's own result to RESULT_OK so that its caller can reload too.
 */
package com.tormerel.mywallet.ui.transaction.mangerpart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.addpartwallet.AddPartWalletActivity;

import java.util.List;

/**
 * With the extra "Type" = 1, lists the money compartments in their sort order; a tap picks one and
 * returns it as JSON in the "obj" extra. Without it, lists every compartment; a tap opens it in
 * the compartment editor, and an edit reloads the list and makes the result RESULT_OK.
 */
public class ManagerPartActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to tell the editor's result apart from any other.
     */
    private static final int REQUEST_EDIT_PART = 1;

    private List<Compartment> compartments;
    private boolean picking;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_part);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any value other than 1, including a missing extra, means edit mode.
        picking = getIntent().getIntExtra("Type", 0) == 1;
        setTitle(picking ? R.string.pick_part : R.string.menu_manage_part);

        // Loaded before the adapter is attached, so getItemCount does not see a null list.
        loadCompartments();

        recyclerView = (RecyclerView) findViewById(R.id.rcvPart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PartAdapter());
    }

    private void loadCompartments() {
        // Pick mode shows only Type 0 compartments; both queries order rows by Sort.
        compartments = CompartmentDB.getInstance().getAll(picking
                ? "SELECT * FROM Compartment WHERE Type = 0 ORDER BY Sort" : "SELECT * FROM Compartment ORDER BY Sort");
    }

    private void onPartClick(Compartment compartment) {
        if (!picking) {
            // Returns without finishing; the editor's answer arrives later in onActivityResult.
            AddPartWalletActivity.startWithData(this, GsonHelper.createGson().toJson(compartment), REQUEST_EDIT_PART);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("obj", GsonHelper.createGson().toJson(compartment));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_PART && resultCode == RESULT_OK) {
            // The field now holds a new query result, and the adapter reads the field, so a full
            // notify is needed.
            loadCompartments();
            recyclerView.getAdapter().notifyDataSetChanged();
            // Set without finishing, so the caller gets RESULT_OK whenever the user later leaves
            // with Back.
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PartAdapter extends RecyclerView.Adapter<PartViewHolder> {
        @Override
        public PartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_part, parent, false);
            return new PartViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PartViewHolder holder, int position) {
            // Final so that the anonymous click listener can capture this row's compartment. Each
            // rebind installs a new listener.
            final Compartment compartment = compartments.get(position);
            holder.nameView.setText(compartment.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPartClick(compartment);
                }
            });
        }

        @Override
        public int getItemCount() {
            return compartments.size();
        }
    }

    private static class PartViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        PartViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
        }
    }
}
