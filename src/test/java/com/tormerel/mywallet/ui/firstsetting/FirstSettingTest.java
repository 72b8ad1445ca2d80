/*
 * Drives the first-run setup under Robolectric, from a fresh launch through login, the theme
 * carousel, the wallet name and opening amount, and the card list, to the main screen. The helpers
 * lay the window out at a fixed size so the carousel can scroll, and they drain the main looper
 * after each click. They also read results back from the CompartmentDB and RecordDB tables and
 * from the CacheBase store. Each test checks both the screen that opens next and the stored data
 * the step should have written.
 */
package com.tormerel.mywallet.ui.firstsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.Theme;
import com.tormerel.mywallet.ui.card.AddCardActivity;
import com.tormerel.mywallet.ui.card.CardScreensTest;
import com.tormerel.mywallet.ui.login.LoginActivity;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstSettingTest {
    /**
     * Id of the compartment that the wallet step renames and attaches the opening record to; the
     * tests only look it up and never create it.
     */
    private static final String MONEY = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";

    @Rule
    public TestState state = new TestState();

    /**
     * Measures and lays out the whole window at an exact 720 by 1280 pixels, so views such as the
     * carousel have real sizes to scroll within.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks the click posted, so its effects are in place before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans every compartment row; it returns null when no id matches, so a missing compartment
     * fails the comparison instead of throwing.
     */
    private static String compartmentName(String id) {
        for (Compartment compartment : CompartmentDB.getInstance().getAll("SELECT * FROM Compartment")) {
            if (compartment.getCompartmentID().equals(id)) {
                return compartment.getName();
            }
        }
        return null;
    }

    /**
     * Moves the theme carousel away from the first theme; returns the id of the theme it centres.
     */
    private static String pickAnotherTheme(FirstSettingActivity setup) {
        // Layout must come first or the scroll has no item sizes to work with.
        layout(setup);
        DiscreteScrollView themes = setup.findViewById(R.id.rcvCards);
        themes.scrollToPosition(themes.getAdapter().getItemCount() - 1);
        // A second layout and an idle let the scroll settle, so getCurrentItem reports the new
        // centre.
        layout(setup);
        ShadowLooper.idleMainLooper();
        int current = themes.getCurrentItem();
        // Fails unless the carousel really moved off the first theme, so a later check cannot pass
        // on the default theme alone.
        assertTrue(current > 0);
        return ((ThemeAdapter) themes.getAdapter()).getThemes().get(current).getId();
    }

    private static String currentThemeId() {
        // Parses the JSON cached under theme_current; this throws if no theme has been cached yet.
        return GsonHelper.createGson().fromJson(CacheBase.getInstance().getString("theme_current"), Theme.class).getId();
    }

    /**
     * Walks the full first run in order; each step depends on the state the step before it stored.
     */
    @Test
    public void aFreshInstallGoesFromLoginThroughThemeWalletAndCardsToTheMainScreen() {
        // On a fresh install the main screen's first act is to send the user to login.
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLogin = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Skipping before setup is done leads to the setup screen, not the main screen.
        click(login, R.id.tvSkip);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FirstSettingActivity.class.getName(), next.getComponent().getClassName());

        FirstSettingActivity setup = Robolectric.buildActivity(FirstSettingActivity.class, next).setup().get();
        // The chosen theme is cached as soon as the carousel settles, before Next is pressed.
        assertEquals(pickAnotherTheme(setup), currentThemeId());
        click(setup, R.id.tvNext);

        EditText name = setup.findViewById(R.id.edtPartName);
        // The wallet field starts out holding the default name.
        assertEquals(setup.getString(R.string.default_part_money), name.getText().toString());
        name.setText("Daily");
        ((EditText) setup.findViewById(R.id.edtAmount)).setText("250");
        // Example: name Daily and amount 250 rename the compartment and add exactly one record of
        // 250 with type 1 in that compartment.
        click(setup, R.id.tvNext);
        assertEquals("Daily", compartmentName(MONEY));
        List<Record> records = RecordDB.getInstance().getAll("SELECT * FROM [Record]");
        assertEquals(1, records.size());
        assertEquals(250, records.get(0).getAmount(), 0.001);
        assertEquals(1, records.get(0).getType());
        assertEquals(MONEY, records.get(0).getCompartmentID());

        // cards: the add button opens the card form; the card it saved shows on return
        click(setup, R.id.ivAddCard);
        ShadowActivity.IntentForResult addCard = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), addCard.intent.getComponent().getClassName());
        CardScreensTest.card("c1", "Gym", "", null, 0);
        // The result intent is empty, so the single card in the list must be the one already in
        // storage.
        shadowOf(setup).receiveResult(addCard.intent, Activity.RESULT_OK, new Intent());
        RecyclerView cards = setup.findViewById(R.id.rcvCards);
        assertEquals(1, cards.getAdapter().getItemCount());

        // The setup flag stays false until the last Next is pressed.
        assertFalse(CacheBase.getInstance().getBoolean("Setting_FIRT"));
        click(setup, R.id.tvNext);
        assertTrue(CacheBase.getInstance().getBoolean("Setting_FIRT"));
        Intent main = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(setup.isFinishing());
        // Opened with the intent setup sent, the main screen stays open instead of redirecting
        // again.
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());

        // with setup done, skip goes straight to the main screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.tvSkip);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A name of only spaces and an empty amount count as no input.
     */
    @Test
    public void emptyWalletFieldsKeepTheDefaultNameAndAddNoRecord() {
        FirstSettingActivity setup = Robolectric.buildActivity(FirstSettingActivity.class).setup().get();
        click(setup, R.id.tvNext);
        ((EditText) setup.findViewById(R.id.edtPartName)).setText("  ");
        click(setup, R.id.tvNext);
        // Blank input keeps the default name and adds no record, but the flow still moves on to
        // the card step.
        assertEquals(setup.getString(R.string.default_part_money), compartmentName(MONEY));
        assertEquals(0, RecordDB.getInstance().getAll("SELECT * FROM [Record]").size());
        assertTrue(setup.findViewById(R.id.ivAddCard) != null);
    }

    /**
     * With IsOnlyTheme set, Next on the theme step ends setup at once: it caches the theme, sets
     * the setup flag, opens the main screen and finishes.
     */
    @Test
    public void theThemeItemEndsAfterTheTheme() {
        Intent intent = new Intent().putExtra("IsOnlyTheme", true);
        FirstSettingActivity setup = Robolectric.buildActivity(FirstSettingActivity.class, intent).setup().get();
        String theme = pickAnotherTheme(setup);
        click(setup, R.id.tvNext);
        assertEquals(theme, currentThemeId());
        assertTrue(CacheBase.getInstance().getBoolean("Setting_FIRT"));
        Intent main = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }
}
