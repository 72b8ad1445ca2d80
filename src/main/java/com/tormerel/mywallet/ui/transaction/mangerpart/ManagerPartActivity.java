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

import java.util.List;

/**
 * Lists the money compartments in their sort order; a tap picks one and returns it as JSON in the
 * "obj" extra.
 */
public class ManagerPartActivity extends BaseActivity {
    private List<Compartment> compartments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_part);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.pick_part);

        compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0 ORDER BY Sort");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvPart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PartAdapter());
    }

    private void onPartClick(Compartment compartment) {
        Intent intent = new Intent();
        intent.putExtra("obj", GsonHelper.createGson().toJson(compartment));
        setResult(RESULT_OK, intent);
        finish();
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
