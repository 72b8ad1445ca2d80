/*
 * Screen that creates a new wallet compartment, or edits one passed in as JSON. Once CompartmentDB
 * accepts the compartment, it returns RESULT_OK with the compartment name under "title". In edit
 * mode the type is fixed, and the starting amount is loaded from the record whose CategoryName is
 * "-1". In create mode the type starts at -1 and is chosen through CategoryWalletActivity under
 * request code 1994. On save, a money compartment with a positive amount writes its
 * starting-amount record before the compartment itself is stored.
 */
package com.tormerel.mywallet.ui.addpartwallet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.CompartmentType;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.BaseActivity;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AddPartWalletActivity extends BaseActivity {

    private FloatingActionButton fab;
    private TextView tvChoosePart;
    private EditText edtName, edtAmount;
    private View groupStartAmount;
    /**
     * The compartment being created or edited. Type -1 means no type has been chosen yet, and it
     * blocks saving.
     */
    private Compartment compartment;
    private ImageView ivTypePartWallet;
    /**
     * The starting-amount record found in edit mode. When it is set, saving changes its amount
     * instead of creating a second record.
     */
    private Record existingRecord;
    /**
     * The sort value given by the caller, or -1 when no "Sort" extra was passed.
     */
    private int sortOrder;

    /**
     * Opens the screen in edit mode. dataToEdit is a Compartment serialized to JSON, which
     * onCreate reads back with Gson.
     */
    public static void startWithData(Activity act, String dataToEdit, int requestCode)
    {
        Intent intent = new Intent(act, AddPartWalletActivity.class);
        intent.putExtra("data", dataToEdit);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen in create mode. The new compartment gets sort + 1, so a sort of 3 gives 4.
     */
    public static void startWithSort(Activity act, int requestCode, int sort) {
        Intent intent = new Intent(act, AddPartWalletActivity.class);
        intent.putExtra("Sort", sort);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_part_wallet);

        // This must be read before initNewCompartment, which uses it.
        sortOrder = getIntent().getIntExtra("Sort", -1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtAmount = (EditText)findViewById(R.id.edtAmount);
        tvChoosePart = (TextView)findViewById(R.id.tvChoosePart);
        edtName = (EditText)findViewById(R.id.editText);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        groupStartAmount = findViewById(R.id.groupStartAmout);
        ivTypePartWallet = (ImageView)findViewById(R.id.ivTypePartWallet);

        try
        {
            if(getIntent().hasExtra("data"))
            {
                compartment = GsonHelper.createGson().fromJson(getIntent().getStringExtra("data"), Compartment.class);
                edtName.setText(compartment.getName());
                // In edit mode the picker arrow is hidden and tvChoosePart gets no click listener,
                // so the type cannot be changed.
                findViewById(R.id.ivChoosePart).setVisibility(View.GONE);
                // Any type other than money or note is shown as a card.
                if(compartment.getType() == CompartmentType.MONEY.getValue())
                {
                    tvChoosePart.setText(getString(R.string.category_currency));
                    ivTypePartWallet.setImageResource(R.drawable.ic_category_currency);
                }
                else if(compartment.getType() == CompartmentType.NOTE.getValue())
                {
                    tvChoosePart.setText(getString(R.string.category_note));
                    ivTypePartWallet.setImageResource(R.drawable.ic_category_note);
                }
                else
                {
                    tvChoosePart.setText(getString(R.string.category_card));
                    ivTypePartWallet.setImageResource(R.drawable.ic_category_card);
                }

                //type 0 -> show start amount
                if(compartment.getType() == CompartmentType.MONEY.getValue()){
                    groupStartAmount.setVisibility(View.VISIBLE);
                }else{
                    groupStartAmount.setVisibility(View.GONE);
                }

                // escape quotes so the id cannot break out of the SQL literal
                String compartmentId = String.valueOf(compartment.getCompartmentID()).replace("'", "''");
                List<Record> list = RecordDB.getInstance().getAll("SELECT * FROM " +
                        "[Record] WHERE CompartmentID = '"+compartmentId + "' AND "
                        +"CategoryName = '-1'");
                // Only the first matching record is used.
                if(list != null && list.size() > 0){
                    edtAmount.setText(String.valueOf(list.get(0).getAmount()));
                    existingRecord = list.get(0);
                }
                setTitle(R.string.title_update_part);
            }
            else
            {
                // The compartment must exist before the fab listener can run, because validation
                // reads its type.
                initNewCompartment();
                tvChoosePart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(AddPartWalletActivity.this, CategoryWalletActivity.class),1994);
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getThemeCurrent().getBackground_title())));
        ViewCommon.changeColorIcon(fab, Color.parseColor(getThemeCurrent().getText_color_title()));
        fab.setOnClickListener(view -> {
            if (TextUtils.isEmpty(edtName.getText())) {
                ViewCommon.playAnimError(edtName);
                edtName.setHintTextColor(ContextCompat.getColor(this, R.color.red));
                Toast.makeText(this,  getString(R.string.validate_add_part_name), Toast.LENGTH_SHORT).show();
                return;
            }
            // The type stays -1, as set by initNewCompartment, until a picker result arrives.
            if (compartment.getType() == -1) {
                ViewCommon.playAnimError(tvChoosePart);
                tvChoosePart.setTextColor(ContextCompat.getColor(this, R.color.red));
                Toast.makeText(this, getString(R.string.validate_add_part_type), Toast.LENGTH_SHORT).show();
                return;
            }
            compartment.setName(edtName.getText().toString());
            try
            {
                if(compartment.getType() == CompartmentType.MONEY.getValue()){
                    // Empty or non-numeric text throws NumberFormatException, which is caught
                    // below. No record is written, but the compartment is still saved.
                    double amount = Double.parseDouble(edtAmount.getText().toString());
                    // A zero or negative amount writes nothing and leaves any existing record
                    // unchanged.
                    if(amount > 0){
                        if(existingRecord == null){
                            Record record = new Record();
                            record.setDate(new Date());
                            record.setRecordID(UUID.randomUUID().toString());
                            record.setType(RecordType.INCOMING.getValue());
                            // The category "-1" marks this as the starting-amount record, which is
                            // what the edit-mode query looks for.
                            record.setCategoryName("-1");
                            record.setAmount(amount);
                            record.setCompartmentID(compartment.getCompartmentID());
                            RecordDB.getInstance().insert(record);
                        }else{
                            existingRecord.setAmount(amount);
                            // The updated record is passed back to insert.
                            RecordDB.getInstance().insert(existingRecord);
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // When insert returns false, the screen stays open and no result is set.
            if (CompartmentDB.getInstance().insert(compartment)) {
                Intent  intent = new Intent();
                intent.putExtra("title",compartment.getName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initNewCompartment()
    {
        // The random UUID also becomes the CompartmentID of the starting-amount record written on
        // save.
        compartment = new Compartment();
        compartment.setCompartmentID(UUID.randomUUID().toString());
        compartment.setType(-1);
        // With no "Sort" extra, sortOrder is -1, so the sort becomes 0.
        compartment.setSort(sortOrder+1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the type picker started from tvChoosePart is handled. Leaving the picker with back
        // gives no RESULT_OK, so nothing changes.
        if(requestCode == 1994 && resultCode == Activity.RESULT_OK)
        {
            try
            {
                String category = data.getStringExtra("category");
                // These keys match those set by CategoryWalletActivity.returnResult.
                // ic_part_wallet is used if no icon was sent.
                int icon = data.getIntExtra("icon", R.drawable.ic_part_wallet);
                tvChoosePart.setText(category);
                ivTypePartWallet.setImageResource(icon);
                int type = data.getIntExtra("type", -1);
                if(type == CompartmentType.MONEY.getValue()){
                    groupStartAmount.setVisibility(View.VISIBLE);
                }else{
                    groupStartAmount.setVisibility(View.GONE);
                }
                // This restores the normal text color after a failed validation turned it red.
                tvChoosePart.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                compartment.setType(type);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back, so the caller receives no result.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
