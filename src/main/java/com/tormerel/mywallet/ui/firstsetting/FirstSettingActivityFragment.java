/*
 * Collects a name for the money compartment and an opening amount, records a positive amount as an
 * incoming record, renames the stored compartments and then moves on to AddCardFragment. When the
 * view is created the name field is prefilled with the default money name if the Type = 0 query
 * finds a compartment. The next button parses the amount, inserts the record, rewrites the names
 * of the compartments it recognizes, writes the whole list through CompartmentDB and only then
 * replaces the fragment in R.id.content.
 */
package com.tormerel.mywallet.ui.firstsetting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FirstSettingActivityFragment extends Fragment {

    private TextView nextButton;

    private EditText partNameEdit;
    private EditText amountEdit;

    private Compartment selectedCompartment;

    /**
     * Filled once in onViewCreated; the click handler declares a local list with the same name and
     * queries again, so this field is not the list that gets saved.
     */
    private List<Compartment> compartments;

    public FirstSettingActivityFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextButton = (TextView) view.findViewById(R.id.tvNext);
        partNameEdit = (EditText) view.findViewById(R.id.edtPartName);
        amountEdit = (EditText) view.findViewById(R.id.edtAmount);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Amount stays 0 when the field is empty or not a number: "12.5" gives a 12.5
                // record, while "abc" or "-5" give no record, yet the compartments are still
                // renamed and the flow continues.
                double amount = 0;
                try {
                    amount = Double.parseDouble(amountEdit.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    if (amount > 0) {
                        Record record = new Record();
                        record.setDate(new Date());
                        record.setRecordID(UUID.randomUUID().toString());
                        record.setType(RecordType.INCOMING.getValue());
                        record.setCategoryName("-1");
                        record.setAmount(amount);
                        // The record goes to the same compartment ID that the loop below names
                        // with the typed text.
                        record.setCompartmentID("ae448eb4-689a-11e8-adc0-fa7ae01bbebc");
                        RecordDB.getInstance().insert(record);
                    }
                    // The money compartment takes the name typed (the default when left empty);
                    // the note and card compartments get their localized names
                    String partName = partNameEdit.getText().toString().trim();
                    // Unlike the prefill query, this reads every compartment regardless of Type.
                    List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment");
                    for (Compartment compart : compartments) {
                        // IDs are compared ignoring case; a compartment matching none of the three
                        // keeps its name but still gets more set below.
                        if (compart.getCompartmentID().equalsIgnoreCase("ae448eb4-689a-11e8-adc0-fa7ae01bbebc")) {
                            compart.setName(partName.length() > 0 ? partName : getString(R.string.default_part_money));
                        } else if (compart.getCompartmentID().equalsIgnoreCase("72d79722-689a-11e8-adc0-fa7ae01bbebc")) {
                            compart.setName(getString(R.string.default_part_note));
                        } else if (compart.getCompartmentID().equalsIgnoreCase("6e177e3c-689a-11e8-adc0-fa7ae01bbebc")) {
                            compart.setName(getString(R.string.default_part_card));
                        }
                        // Runs for every compartment in the list, matched or not.
                        compart.setMore("1");
                    }
                    // The full list is written in one call, and AddCardFragment is shown only if
                    // it returns without throwing.
                    CompartmentDB.getInstance().insert(compartments);
                    showFragment(new AddCardFragment());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Only the first Type = 0 compartment fills the name field; the next button saves the name
        // the field then holds.
        compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0");

        // A null or empty result leaves the field blank; next then falls back to
        // default_part_money because the trimmed name is empty.
        if (compartments != null && compartments.size() > 0) {
            selectedCompartment = compartments.get(0);
            // This renames only the in-memory object, which is never written back; it just
            // supplies the field's starting text.
            selectedCompartment.setName(getString(R.string.default_part_money));
            partNameEdit.setText(selectedCompartment.getName());
        }
    }

    /**
     * Swaps whatever the host shows in R.id.content; commit schedules the change rather than
     * applying it at once.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }
}
