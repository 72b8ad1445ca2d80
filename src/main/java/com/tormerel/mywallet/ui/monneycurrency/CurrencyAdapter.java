/*
 * Shows currencies in a RecyclerView list, filters them by name and reports taps to a listener.
 * setItems loads the full list, filter rebuilds the visible subset from it, and binding and
 * counting read only that subset. Each row ticks the currency whose code is saved in CacheBase
 * under currency_code. A tap hands that row's currency to the listener, which in
 * MoneyCurrencyFragment stores the choice.
 */
package com.tormerel.mywallet.ui.monneycurrency;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.model.MonneyCurrency;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> {

    private Context context;
    /**
     * Full list given to setItems; filter always scans this one, so a new query never narrows an
     * already narrowed set.
     */
    private List<MonneyCurrency> items;
    private CurrencyPickListener listener;
    /**
     * Rows on screen; getItemCount and onBindViewHolder both index this list, so it must match the
     * positions the RecyclerView was last notified of.
     */
    private List<MonneyCurrency> filteredItems;

    public CurrencyAdapter(Context c, CurrencyPickListener listener) {
        context = c;
        items = new ArrayList<>();
        this.listener = listener;
        filteredItems = new ArrayList<>();
    }

    public void setItems(final List<MonneyCurrency> items) {
        this.items = items;
        // Appends to filteredItems, which the constructor made empty, so the whole list shows
        // until the first filter call; items keeps the caller's list itself.
        filteredItems.addAll(this.items);
        notifyDataSetChanged();
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_money_currency, parent, false);
        return new CurrencyViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        final MonneyCurrency currency = filteredItems.get(position);
        holder.bind(currency);
        // The click listener is rebuilt on each bind and captures that bind's currency, so a
        // recycled row reports the currency it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCurrencySelected(currency);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public static class CurrencyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView symbolText;
        private ImageView tickImage;
        private ConstraintLayout container;
        private Context context;

        public CurrencyViewHolder(View v, Context c) {
            super(v);
            context = c;
            nameText = (TextView) v.findViewById(R.id.tvName);
            symbolText = (TextView) v.findViewById(R.id.tvSymbol);
            tickImage = (ImageView) v.findViewById(R.id.ivTick);
            container = (ConstraintLayout) v.findViewById(R.id.linearLayout2);
        }

        public void bind(MonneyCurrency currency) {
            // The tick compares codes, so only the saved currency is ticked among those sharing
            // its symbol. Before any pick it is the default currency whose symbol MoneyUtils uses.
            if (CacheBase.getInstance().getString("currency_code", MoneyUtils.getCurrency().getCurrencyCode()).equals(currency.getCode())) {
                tickImage.setVisibility(View.VISIBLE);
            } else {
                tickImage.setVisibility(View.GONE);
            }
            nameText.setText(currency.getName());
            symbolText.setText(currency.getSymbol());
        }
    }

    public interface CurrencyPickListener {
        void onCurrencySelected(MonneyCurrency currency);
    }

    // Strips accents from the query, then matches it case-insensitively against currency names
    public void filter(String text) {
        filteredItems.clear();
        // Example: the query Réal decomposes to R, e, a combining accent, a, l; the next line
        // drops the non-ASCII accent, leaving Real.
        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        text = text.replaceAll("[^\\p{ASCII}]", "");
        for (MonneyCurrency currency : items) {
            // Names are lowercased but not normalized. An empty query matches every name, since
            // contains of an empty string is true.
            if (currency.getName().toLowerCase().contains(text.toLowerCase())){
                filteredItems.add(currency);
            }
        }
        notifyDataSetChanged();
    }
}
