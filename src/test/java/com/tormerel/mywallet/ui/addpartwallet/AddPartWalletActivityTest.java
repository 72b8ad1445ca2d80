/*
 * Drives AddPartWalletActivity, the form that creates or edits a compartment, through its views. A
 * type is chosen by running CategoryWalletActivity and feeding its result back. Saving stores the
 * compartment and, for a money type, a start-amount record with category "-1" and type 1. The
 * tests check the stored sort and links, the refusal of a form that lacks a name or type, and the
 * hidden start amount for cards. They also check that repeated edits of one compartment keep a
 * single start record.
 */
package com.tormerel.mywallet.ui.addpartwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddPartWalletActivityTest {
    /**
     * Compartment the edit loop loads; the test expects it to be present before the test runs.
     */
    private static final String MONEY = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";
    @Rule
    public TestState state = new TestState();

    private static AddPartWalletActivity open(Intent intent) {
        // setup() brings the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(AddPartWalletActivity.class, intent).setup().get();
    }

    /**
     * Picks a type the way the user does: the chooser opens CategoryWalletActivity, whose row
     * returns the type to the form.
     */
    private static void chooseType(AddPartWalletActivity activity, int rowId) {
        activity.findViewById(R.id.tvChoosePart).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CategoryWalletActivity.class.getName(), request.intent.getComponent().getClassName());
        CategoryWalletActivity chooser = Robolectric.buildActivity(CategoryWalletActivity.class, request.intent).setup().get();
        chooser.findViewById(rowId).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are delivered to the form as the answer to its
        // request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void aNewMoneyPartIsSavedAfterTheLastOneWithItsStartAmount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPartWalletActivity.class);
        // Sort 2 comes in with the intent; the saved part must get 3, one past it.
        intent.putExtra("Sort", 2);
        AddPartWalletActivity activity = open(intent);
        // The start amount stays hidden until a type is chosen.
        assertFalse(activity.findViewById(R.id.groupStartAmout).isShown());

        // The currency row gives type 0, which is asserted on the saved compartment.
        chooseType(activity, R.id.tvCurrency);
        assertTrue(activity.findViewById(R.id.groupStartAmout).isShown());
        ((EditText) activity.findViewById(R.id.editText)).setText("Savings");
        ((EditText) activity.findViewById(R.id.edtAmount)).setText("150");
        activity.findViewById(R.id.fab).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Savings", shadowOf(activity).getResultIntent().getStringExtra("title"));
        List<Compartment> saved = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Name = 'Savings'");
        assertEquals(1, saved.size());
        assertEquals(0, saved.get(0).getType());
        assertEquals(3, saved.get(0).getSort());
        // The start amount is a separate income record (type 1) with category "-1", tied to the
        // new compartment by its ID; here it holds 150.
        List<Record> start = RecordDB.getInstance().getAll("SELECT * FROM [Record] WHERE CategoryName = '-1'");
        assertEquals(1, start.size());
        assertEquals(saved.get(0).getCompartmentID(), start.get(0).getCompartmentID());
        assertEquals(150, start.get(0).getAmount(), 0.001);
        assertEquals(1, start.get(0).getType());
    }

    @Test
    public void aPartWithoutNameOrTypeIsRefusedAndAnEditKeepsOneStartRecord() {
        AddPartWalletActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddPartWalletActivity.class));
        activity.findViewById(R.id.fab).performClick();
        // Neither name nor type is set, so the form stays open.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.editText)).setText("Travel");
        activity.findViewById(R.id.fab).performClick();
        assertFalse(activity.isFinishing());
        // With a name but no type the form still stays open, and the type label turns red.
        assertEquals(activity.getResources().getColor(R.color.red),
                ((TextView) activity.findViewById(R.id.tvChoosePart)).getCurrentTextColor());
        // Three compartments, the ones present before the test: neither refusal saved anything.
        assertEquals(3, CompartmentDB.getInstance().getAll("SELECT * FROM Compartment").size());

        // A card part has no start amount.
        chooseType(activity, R.id.tvCard);
        // The card row gives type 1, as the query below shows, and hides the start amount; saving
        // adds no record.
        assertFalse(activity.findViewById(R.id.groupStartAmout).isShown());
        activity.findViewById(R.id.fab).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Name = 'Travel' AND Type = 1").size());
        assertEquals(0, RecordDB.getInstance().getAll("SELECT * FROM [Record]").size());

        // Editing the wallet twice keeps one start record, holding the last amount.
        for (String amount : new String[]{"80", "95.5"}) {
            // Reloaded on each pass, so the second edit starts from what the first one saved.
            Compartment wallet = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE CompartmentID = '" + MONEY + "'").get(0);
            Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddPartWalletActivity.class);
            // An edit passes the stored compartment as JSON under "data"; the type chooser icon is
            // then hidden.
            edit.putExtra("data", GsonHelper.createGson().toJson(wallet));
            AddPartWalletActivity editor = open(edit);
            assertEquals(View.GONE, editor.findViewById(R.id.ivChoosePart).getVisibility());
            ((EditText) editor.findViewById(R.id.edtAmount)).setText(amount);
            editor.findViewById(R.id.fab).performClick();
            assertTrue(editor.isFinishing());
        }
        List<Record> start = RecordDB.getInstance().getAll("SELECT * FROM [Record] WHERE CategoryName = '-1'");
        // One start record remains after editing to 80 and then 95.5, and it holds 95.5: an edit
        // replaces the amount rather than adding a record.
        assertEquals(1, start.size());
        assertEquals(95.5, start.get(0).getAmount(), 0.001);
    }
}
