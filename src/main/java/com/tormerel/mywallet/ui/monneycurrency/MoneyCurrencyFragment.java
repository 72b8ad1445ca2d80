/*
 * Loads the currency list from a bundled JSON asset on a background task, hands it to a
 * CurrencyAdapter and refilters it as the user types. A tap on a currency stores its code, decimal
 * digits and symbol in CacheBase, returns RESULT_OK to the activity and finishes it. Loading
 * succeeds or fails as a whole, with failure shown as a toast. Detaching cancels the load so no
 * result reaches a fragment that is gone.
 */
package com.tormerel.mywallet.ui.monneycurrency;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.model.MonneyCurrency;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyCurrencyFragment extends Fragment implements CurrencyAdapter.CurrencyPickListener {
    private RecyclerView recyclerView;
    private EditText searchInput;
    private List<MonneyCurrency> currencies;
    private CurrencyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_money_currency, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rcvMonneyCurrency);
        searchInput = view.findViewById(R.id.edtCurrency);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must be attached before the load starts, since showResult calls setItems on
        // it.
        adapter = new CurrencyAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // An AsyncTask instance runs at most once; calling execute on this same field a second
        // time throws IllegalStateException.
        loadTask.execute();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters on each edit from the full list, so deleting characters widens the
                // results again.
                adapter.filter(s.toString());
            }
        });
    }

    @Override
    public void onCurrencySelected(MonneyCurrency currency) {
        // These keys are shared state. CurrencyAdapter reads currency_code to tick the current
        // choice.
        CacheBase.getInstance().putString("currency_code", currency.getCode());
        CacheBase.getInstance().putInt("currency_digits", currency.getDigits());
        CacheBase.getInstance().putString("currency_symbol", currency.getSymbol());

        // RESULT_OK tells the caller that the CacheBase currency keys changed.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * doInBackground parses off the main thread; onPostExecute then hands the list to showResult
     * on the main thread.
     */
    AsyncTask<Void, Void, List<MonneyCurrency>> loadTask = new AsyncTask<Void, Void, List<MonneyCurrency>>() {

        @Override
        protected List<MonneyCurrency> doInBackground(Void... params) {
            return loadCurrencies(params);
        }

        @Override
        protected void onPostExecute(List<MonneyCurrency> monneyCurrencies) {
            showResult(monneyCurrencies);
        }

        protected List<MonneyCurrency> loadCurrencies(Void... params) {
            try {
                // Resets the shared currencies field; on success the returned list is this same
                // object, which showResult reads.
                currencies = new ArrayList<>();
                JSONObject jsonRoot = new JSONObject(loadCurrencyJson());
                JSONArray jsonArray = jsonRoot.getJSONArray("currencies");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject cObj = jsonArray.getJSONObject(i);
                    String name = cObj.getString("name");
                    String code = cObj.getString("code");
                    String symbol = cObj.getString("symbol");
                    // Each entry needs name, code, symbol and an integer decimal_digits, or
                    // getString and getInt throw JSONException.
                    int digits = cObj.getInt("decimal_digits");
                    currencies.add(new MonneyCurrency(name, code, symbol, digits));
                }
            } catch (JSONException | NullPointerException e) {
                // One malformed entry drops the whole list, as does an unreadable asset (null
                // text) or a fragment no longer attached. A null result makes showResult show
                // the error toast.
                return null;
            }
            return currencies;
        }

        protected void showResult(List<MonneyCurrency> monneyCurrencies) {
            super.onPostExecute(monneyCurrencies);
            if (monneyCurrencies != null) {
                // Passes the field, not the argument; they are the same list when loading
                // succeeded.
                adapter.setItems(currencies);
            } else {
                Toast.makeText(getContext(), R.string.error_load_currency, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public String loadCurrencyJson() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("Common_Currency.json");
            // The buffer is sized by available() and filled by a single read, then decoded as
            // UTF-8.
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
    public void onDetach() {
        super.onDetach();
        // After cancel, onPostExecute does not run, so showResult never touches a detached
        // fragment; true also interrupts the background thread.
        loadTask.cancel(true);
    }
}
