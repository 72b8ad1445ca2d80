/*
 * Records a change to a compartment's remaining balance. It loads the compartment named by the
 * intent extra ID_COMPARTMENT and reads its current remaining amount from RecordDB. The user then
 * enters a new amount with the calculator. The difference appears as an income when the new amount
 * is higher, and as an expense otherwise. remainAmount, enteredAmount, date and record are shared
 * by the click handlers, onActivityResult and saveRecord. onViewCreated must therefore run before
 * saveRecord. The host calls saveRecord, which inserts one Record for the absolute difference, or
 * nothing when the amounts are equal.
 */
package com.tormerel.mywallet.ui.remain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.caculator.CalculatorBuilder;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.common.PickerDateTimeFragment;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.transaction.category.AddCategoryActivity;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RemainActivityFragment extends Fragment {
    private Compartment compartment ;
    /**
     * The balance stored for the compartment when the screen opened. It is read once and never
     * refreshed.
     */
    private double remainAmount =0 ;
    /**
     * The amount the user typed, parsed from the calculator result. It starts at 0, so the first
     * display shows the whole current balance as an expense.
     */
    private double enteredAmount = 0;
    private TextView partNameText;
    private TextView dateText;
    private Date date ;
    private TextView valueLabelText ;
    private TextView valueText ;
    private TextView transAmountText;
    private TextView categoryText;
    private ImageView categoryIconView ;
    /**
     * Built up while the screen is open: date, category and note come from the pickers, while
     * type, amount, compartment and date are finally set in saveRecord.
     */
    private Record record ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remain, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String compartmentID = getActivity().getIntent().getStringExtra("ID_COMPARTMENT");
        // escape quotes so the id cannot break out of the SQL literal
        String safeCompartmentID = compartmentID == null ? null : compartmentID.replace("'", "''");

        // compartments.get(0) is kept. If no row matches, compartment stays null.
        List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT * FROM [Compartment] WHERE CompartmentID = '"+safeCompartmentID+"'");
        if(compartments != null && compartments.size() > 0){
            compartment = compartments.get(0);
        }

        // Each screen gets a new random record ID, so every save inserts a new row instead of
        // updating one.
        record = new Record();
        record.setRecordID(UUID.randomUUID().toString());
        record.setCategoryName("-2");

        valueText = view.findViewById(R.id.tvValue);
        valueLabelText = view.findViewById(R.id.tvValueLB);
        dateText = view.findViewById(R.id.tvSelectDate);
        partNameText = view.findViewById(R.id.tvSelectPart);
        transAmountText = view.findViewById(R.id.tvTransAmount);
        categoryText = view.findViewById(R.id.tvSelectCategory);
        categoryIconView = view.findViewById(R.id.imageView3);

        partNameText.setText(compartment.getName());
        remainAmount = RecordDB.getInstance().getRemainAmout(compartment.getCompartmentID());
        // This field, not record's date, is what saveRecord writes. Picking a date updates both.
        date = new Date();
        dateText.setText(DateUtils.formatDate(date,"yyyy-MM-dd"));

        view.findViewById(R.id.llPickDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PickerDateTimeFragment datePick = new PickerDateTimeFragment();
                    datePick.setCallback(new PickerDateTimeFragment.ICallback() {
                        @Override
                        public void pickDated(Date date) {
                            RemainActivityFragment.this.date = date;
                            record.setDate(date);
                            dateText.setText(DateUtils.formatDate(date,"yyyy-MM-dd"));
                        }

                        @Override
                        public Date currentDate() {
                            // The picker opens on the last chosen date, which starts as now.
                            return date;
                        }
                    });
                    datePick.show(getChildFragmentManager(), PickerDateTimeFragment.class.getSimpleName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        transAmountText.setText(MoneyUtils.getInstance().formatMoney(enteredAmount));

        // Worked example: remainAmount 100 and enteredAmount 150 give -50, so the record becomes
        // INCOMING and 50 is shown in green. With 80 entered the result is 20, shown in red as an
        // expense.
        double value = (remainAmount-enteredAmount);
        if(value < 0 ){
            record.setType(RecordType.INCOMING.getValue());
            valueText.setTextColor(ContextCompat.getColor(getContext(),R.color.green));
            valueLabelText.setText(R.string.incomed);
        }else{
            record.setType(RecordType.EXPENSSE.getValue());
            valueLabelText.setText(R.string.expensed);
            valueText.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
        }
        valueText.setText(MoneyUtils.getInstance().formatMoney(Math.abs(value)));

        view.findViewById(R.id.llCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddCategoryActivity.class);
                // Pick_Type follows the same sign rule as the display: 1 when the entered amount
                // is above the balance, otherwise 0. The difference is worked out at tap time, so
                // it reflects the latest calculator result.
                if((remainAmount-enteredAmount) < 0 ){
                    intent.putExtra("Pick_Type", 1);
                }else {
                    intent.putExtra("Pick_Type", 0);
                }
                // Request code 12 is the one onActivityResult checks for a category result.
                startActivityForResult(intent, 12);
            }
        });

        view.findViewById(R.id.llEnterAmout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting from the fragment sends the result back to this fragment's
                // onActivityResult rather than the activity's. The calculator always opens at "0",
                // not at the last amount entered.
                new CalculatorBuilder()
                        .withTitle(getString(R.string.title_enter_money))
                        .withValue("0")
                        .start(RemainActivityFragment.this);
            }
        });
    }

    /**
     * Returns true without writing anything when the entered amount exactly equals the balance, so
     * the host still closes the screen. The type is worked out again here because the calculator
     * branch only updates the display and not the record. Example: remainAmount 100 and
     * enteredAmount 80 insert an EXPENSSE record with amount 20. The result is whatever
     * RecordDB.insert reports.
     */
    public boolean saveRecord(){
        // This is an exact double comparison, so a difference of 0.001 still counts as unequal.
        if (remainAmount == enteredAmount) {
            return true;
        } else {
            double val = remainAmount - enteredAmount;
            if(val < 0){
                record.setType(RecordType.INCOMING.getValue());
            }else{
                record.setType(RecordType.EXPENSSE.getValue());
            }
            record.setAmount(Math.abs(val));
            record.setDate(date);
            record.setCompartmentID(compartment.getCompartmentID());
            return RecordDB.getInstance().insert(record);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A category result needs both code 12 and RESULT_OK, so a cancelled pick leaves the
            // earlier category in place.
            if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
                String nameCatSelected = data.getStringExtra("name");
                String iconCatSelected = data.getStringExtra("icon");
                categoryText.setText(nameCatSelected);
                Glide.with(getContext())
                        .load(Uri.parse("file:///android_asset/categoryicon/" + iconCatSelected)).into(categoryIconView);
                record.setCategoryIcon(iconCatSelected);
                record.setCategoryName(nameCatSelected);
                // The note is only set when a category is picked. Otherwise the saved record has
                // no note from this screen.
                record.setNote(getString(R.string.init_remain_amout));
            }else if (requestCode == 2 && data != null) {
                String result = data.getStringExtra("result_calculator");
                if (result != null) {
                    // Grouping commas are removed before parsing, so "1,250.50" becomes 1250.5. A
                    // string that still cannot be parsed throws NumberFormatException, which is
                    // caught and printed below. In that case the earlier amount is kept.
                    enteredAmount = Double.parseDouble(result.replace(",",""));
                    transAmountText.setText(result);
                    // This repeats the sign rule from onViewCreated for the display only. record's
                    // type is left for saveRecord to set.
                    double value = (remainAmount-enteredAmount);
                    if(value < 0 ){
                        valueText.setTextColor(ContextCompat.getColor(getContext(),R.color.green));
                        valueLabelText.setText(R.string.incomed);
                    }else{
                        valueLabelText.setText(R.string.expensed);
                        valueText.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                    }
                    valueText.setText(MoneyUtils.getInstance().formatMoney(Math.abs(value)));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
