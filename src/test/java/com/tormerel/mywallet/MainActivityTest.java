/*
 * Exercises the main screen under Robolectric. Each test fills the database through the
 * compartment, card, note and MoneyFixture helpers, launches MainActivity with the first setup
 * marked done, and inspects the tab strip, the ViewPager and the three-row overview list. Actions
 * are clicks on views or menu items, and the intents they start are read from the shadow activity.
 * Where a child screen matters, it is built from that intent and driven, and its result is handed
 * back with receiveResult or TestState.returnResult. settle() or row() must run between a change
 * and a lookup, since views only reflect new data after the looper has run layout.
 */
package com.tormerel.mywallet;

import static com.tormerel.mywallet.TestState.laidOut;
import static com.tormerel.mywallet.TestState.returnResult;
import static com.tormerel.mywallet.TestState.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventReloadCard;
import com.tormerel.mywallet.events.EventReloadUnitMoney;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CardData;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.ImageCard;
import com.tormerel.mywallet.model.ItemOverviewMain;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.NoteData;
import com.tormerel.mywallet.ui.addpartwallet.AddPartWalletActivity;
import com.tormerel.mywallet.ui.card.AddCardActivity;
import com.tormerel.mywallet.ui.card.ViewPhotoActivity;
import com.tormerel.mywallet.ui.custom.NSTabCustomLayout;
import com.tormerel.mywallet.ui.firstsetting.FirstSettingActivity;
import com.tormerel.mywallet.ui.login.LoginActivity;
import com.tormerel.mywallet.ui.main.notes.NoteFragment;
import com.tormerel.mywallet.ui.main.overview.OverviewAdapter;
import com.tormerel.mywallet.ui.main.overview.detailmoney.DetailMoneyOverviewActivity;
import com.tormerel.mywallet.ui.main.transactions.MoneyFixture;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;
import com.tormerel.mywallet.ui.monneycurrency.MoneyCurrencyActivity;
import com.tormerel.mywallet.ui.note.AddNoteActivity;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.ui.note.details.NoteDetailActivity;
import com.tormerel.mywallet.ui.transaction.mangerpart.ManagerPartActivity;
import com.tormerel.mywallet.views.OverviewWalletView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * MONEY is the wallet compartment id shared with MoneyFixture; CARDS and NOTES are the
     * compartment ids the add-card and add-note intents are expected to carry, and that cards and
     * notes are filed under.
     */
    private static final String MONEY = MoneyFixture.MONEY;
    private static final String CARDS = "6e177e3c-689a-11e8-adc0-fa7ae01bbebc";
    private static final String NOTES = "72d79722-689a-11e8-adc0-fa7ae01bbebc";
    @Rule
    public TestState state = new TestState();

    private static MainActivity launch() {
        // Sets the Setting_FIRT flag to mark the first setup as done before building;
        // eachMenuItemOpensItsPart repeats this by hand because it needs to keep the controller.
        CacheBase.getInstance().putBoolean("Setting_FIRT", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs what is queued, the next frames (layout) among it.
     */
    private static void settle() {
        // Idling by time rather than only running due tasks also fires posts delayed by up to 100
        // ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * The view of an overview row (0 wallet, 1 cards, 2 notes), scrolled into sight.
     */
    private static View row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and settled first; callers fetch row() again after each change instead
        // of keeping an old view.
        overview(activity).scrollToPosition(position);
        settle();
        return overview(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ViewGroup tabs(MainActivity activity) {
        // The custom tab layout's first child holds one view per tab, so the child index equals
        // the tab index: 0 the overview, then the compartments, and last the add tab.
        return (ViewGroup) ((NSTabCustomLayout) activity.findViewById(R.id.tabWallet)).getChildAt(0);
    }

    private static String tabTitle(MainActivity activity, int index) {
        return ((TextView) tabs(activity).getChildAt(index).findViewById(R.id.tvLabelDashTab)).getText().toString();
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    private static RecyclerView overview(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rcvDashboard);
    }

    /**
     * Inserts straight into the database, so it must run before launch(); the sort value places
     * the tab, which is why Bank with sort 3 shows as tab 4.
     */
    private static Compartment addCompartment(String id, String name, int type, int sort) {
        Compartment compartment = new Compartment();
        compartment.setCompartmentID(id);
        compartment.setName(name);
        compartment.setType(type);
        compartment.setSort(sort);
        CompartmentDB.getInstance().insert(compartment);
        return compartment;
    }

    /**
     * The card's data and image data are stored as Gson JSON strings; every card gets code
     * "12345", and photoBehind may be null for a card with no back photo.
     */
    private static void addCard(String id, String name, String compartmentId, int sort, String photoBehind) {
        Card card = new Card();
        card.setCardID(id);
        card.setName(name);
        card.setCompartmentID(compartmentId);
        card.setSort(sort);
        CardData data = new CardData();
        data.setCardCode("12345");
        card.setData(GsonHelper.createGson().toJson(data));
        ImageCard image = new ImageCard();
        image.setPhotoBehind(photoBehind);
        card.setImageData(GsonHelper.createGson().toJson(image));
        CardDB.getInstance().insert(card);
    }

    /**
     * Every note goes into the NOTES compartment with fixed content and colours, dated now.
     */
    private static void addNote(String id, String title) {
        Note note = new Note();
        note.setNoteID(id);
        note.setTitle(title);
        note.setContent("Milk and bread");
        note.setDate(new Date());
        note.setCompartmentID(NOTES);
        NoteData data = new NoteData();
        data.setBackgroundColor("#FFF59D");
        data.setTextColor("#212121");
        note.setData(GsonHelper.createGson().toJson(data));
        NoteDB.getInstance().insert(note);
    }

    @Test
    public void theMainScreenShowsATabPerCompartmentAndTheOverviewRows() {
        addCompartment("bank", "Bank", 0, 3);
        MoneyFixture.add("start", MONEY, 1, "Food", 100, new Date());
        MoneyFixture.add("lunch", MONEY, 2, "Food", 30, new Date());
        MoneyFixture.add("salary", "bank", 1, "Food", 50, new Date());
        addCard("card1", "Library", CARDS, 0, null);
        addNote("note1", "Shopping");
        MainActivity activity = launch();

        // The overview, the four compartments in their Sort order, then the add tab.
        assertEquals(5, pager(activity).getAdapter().getCount());
        assertEquals(6, tabs(activity).getChildCount());
        assertEquals(activity.getString(R.string.overview), tabTitle(activity, 0));
        assertEquals("Wallet", tabTitle(activity, 1));
        assertEquals("Notes", tabTitle(activity, 3));
        assertEquals("Bank", tabTitle(activity, 4));

        // The wallet row: 100 + 50 - 30, and the remaining amount of each money compartment once
        // the arrow is opened; the choice is kept.
        assertEquals(3, overview(activity).getAdapter().getItemCount());
        // 120 is 100 (start) + 50 (salary) - 30 (lunch), summed across both money compartments;
        // type 1 entries add and type 2 entries subtract.
        assertEquals(MoneyUtils.getInstance().formatMoney(120),
                ((TextView) row(activity, 0).findViewById(R.id.tvLoanOverview)).getText().toString());
        ViewGroup wallets = (ViewGroup) row(activity, 0).findViewById(R.id.textView);
        // The per-compartment list stays hidden until the arrow is clicked.
        assertEquals(View.GONE, wallets.getVisibility());
        row(activity, 0).findViewById(R.id.viewExpend).performClick();
        settle();
        // The view is fetched again after the click and settle, since rebinding may have given the
        // row a new view.
        wallets = (ViewGroup) row(activity, 0).findViewById(R.id.textView);
        assertEquals(View.VISIBLE, wallets.getVisibility());
        assertEquals(2, wallets.getChildCount());
        OverviewWalletView bank = (OverviewWalletView) wallets.getChildAt(1);
        assertEquals("Bank", ((TextView) bank.findViewById(R.id.tvWalletName)).getText().toString());
        // The wallet's own amount is 100 - 30 = 70; Bank's 50 is in the second child.
        assertEquals(MoneyUtils.getInstance().formatMoney(70),
                ((TextView) wallets.getChildAt(0).findViewById(R.id.tvWalletAmount)).getText().toString());
        // The default false means this passes only when the click stored true.
        assertTrue(CacheBase.getInstance().getBoolean("IsShowOverWallets", false));

        // The card and note rows, and their titles lead to the first card / note page.
        assertEquals(1, ((RecyclerView) row(activity, 1).findViewById(R.id.rcvCards)).getAdapter().getItemCount());
        row(activity, 1).findViewById(R.id.tvBgCardTitle).performClick();
        // The card row's title moves the pager to page 2, the built-in cards compartment.
        assertEquals(2, pager(activity).getCurrentItem());
        // The pager goes back to the overview, since the notes row is only found in the overview
        // list.
        pager(activity).setCurrentItem(0);
        settle();
        assertEquals(1, ((RecyclerView) row(activity, 2).findViewById(R.id.rcvNotes)).getAdapter().getItemCount());
        row(activity, 2).findViewById(R.id.tvBgNoteTitle).performClick();
        assertEquals(3, pager(activity).getCurrentItem());

        // A tab shows its page.
        tabs(activity).getChildAt(4).performClick();
        assertEquals(4, pager(activity).getCurrentItem());
    }

    @Test
    public void theAddTabAddsACompartmentThatAppearsAsTheSelectedTab() {
        MainActivity activity = launch();
        ViewGroup tabs = tabs(activity);
        // The last tab is the add tab; it starts AddPartWalletActivity for a result, and on a
        // fresh database the request carries Sort 2.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddPartWalletActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.intent.getIntExtra("Sort", -1));

        // The form is built from the very request intent, so it sees the Sort extra MainActivity
        // sent.
        AddPartWalletActivity form = Robolectric.buildActivity(AddPartWalletActivity.class, request.intent).setup().get();
        ((EditText) form.findViewById(R.id.editText)).setText("Shopping list");
        form.findViewById(R.id.tvChoosePart).performClick();
        // Choosing the part type starts a picker for result; the test answers it directly with
        // type 2 and category "Note" instead of running the picker.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("type", 2).putExtra("category", "Note"));
        form.findViewById(R.id.fab).performClick();
        assertTrue(form.isFinishing());

        // The form's result intent is delivered to MainActivity under the original request, as the
        // system does when the form returns.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
        // Six tabs: the overview, the three built-in compartments, the new one at index 4 (now
        // selected), and the add tab.
        assertEquals(6, tabs(activity).getChildCount());
        assertEquals("Shopping list", tabTitle(activity, 4));
        assertEquals(4, pager(activity).getCurrentItem());
        // A second settle lets the selected page create its fragment; the chosen type 2 yields a
        // NoteFragment.
        settle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NoteFragment));
    }

    @Test
    public void theOverviewButtonsOpenTheirScreensOnAFreshDatabase() {
        MoneyFixture.add("lunch", MONEY, 2, "Food", 30, new Date());
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // The only entry is a type 2 expense of 30, so the total shows -30.
        assertEquals(MoneyUtils.getInstance().formatMoney(-30),
                ((TextView) row(activity, 0).findViewById(R.id.tvLoanOverview)).getText().toString());

        // A click on the row body starts the detail screen with the records serialised in the
        // ListRecord extra, which therefore names the "lunch" entry.
        row(activity, 0).performClick();
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(DetailMoneyOverviewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("ListRecord").contains("lunch"));

        row(activity, 0).findViewById(R.id.fabAddTransaction).performClick();
        Intent add = shadow.getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(MONEY, add.getStringExtra("CompartmentID"));

        // With no cards and no notes each row offers to add the first one.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.linearEmpty).getVisibility());
        row(activity, 1).findViewById(R.id.ivAddCard).performClick();
        Intent card = shadow.getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(CARDS, card.getStringExtra("CompartmentID"));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.linearEmpty).getVisibility());
        row(activity, 2).findViewById(R.id.ivAddNote).performClick();
        Intent note = shadow.getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(NOTES, note.getStringExtra("CompartmentID"));
    }

    /** Opens row i of the managed compartments in the editor, and saves it with a new name. */
    private static void rename(ManagerPartActivity parts, int i, String name, String amount) {
        // laidOut sizes the list to 720 x 4000 so every row has a view holder to click.
        laidOut((RecyclerView) parts.findViewById(R.id.rcvPart)).findViewHolderForAdapterPosition(i).itemView.performClick();
        AddPartWalletActivity form = startNext(parts, AddPartWalletActivity.class);
        ((EditText) form.findViewById(R.id.editText)).setText(name);
        ((EditText) form.findViewById(R.id.edtAmount)).setText(amount);
        form.findViewById(R.id.fab).performClick();
        // The form must have finished after the fab click; returnResult checks this and then
        // passes its result to the manager.
        returnResult(parts, form);
    }

    @Test
    public void theManageMenuEditsCompartmentsAndTheTabsFollow() {
        MoneyFixture.add("lunch", MONEY, 0, "Food", 30, new Date());
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_manage_part);
        ManagerPartActivity parts = startNext(activity, ManagerPartActivity.class);
        RecyclerView list = laidOut((RecyclerView) parts.findViewById(R.id.rcvPart));
        // A fresh database lists three compartments, with the wallet at 0 and Notes at 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Notes", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());

        rename(parts, 0, "Pocket", "200");
        rename(parts, 2, "Ideas", "");
        assertEquals("Pocket", ((TextView) laidOut(list).findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // The manager screen is finished directly and its result handed to MainActivity, which
        // updates the tabs and amounts.
        parts.finish();
        returnResult(activity, parts);
        settle();
        assertEquals("Pocket", tabTitle(activity, 1));
        assertEquals("Ideas", tabTitle(activity, 3));
        // 170 is the 200 entered for Pocket minus the 30 lunch entry.
        assertEquals(MoneyUtils.getInstance().formatMoney(170),
                ((TextView) row(activity, 0).findViewById(R.id.tvLoanOverview)).getText().toString());
        // Passing false switches the page without smooth scrolling, so one settle is enough.
        pager(activity).setCurrentItem(1, false);
        settle();
        // instantiateItem is used to reach the fragment for position 1 now that it is shown.
        MoneyOverviewFragment wallet = (MoneyOverviewFragment) pager(activity).getAdapter().instantiateItem(pager(activity), 1);
        RecyclerView month = laidOut((RecyclerView) wallet.getView().findViewById(R.id.rcvMainMoney));
        // Row 1 of the wallet page's month list shows the 200 entered in the editor.
        assertEquals(MoneyUtils.getInstance().formatMoney(200), ((TextView) month
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvLoanOverview)).getText().toString());
    }

    public static class UnitMoneyWatcher {
        int count;

        @Subscribe
        public void onMessageEvent(EventReloadUnitMoney event) {
            count++;
        }
    }

    @Test
    public void eachMenuItemOpensItsPart() {
        CacheBase.getInstance().putBoolean("Setting_FIRT", true);
        // The controller is kept because the language change rebuilds the activity, and
        // controller.get() then returns the new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.action_theme);
        Intent theme = shadow.getNextStartedActivity();
        assertEquals(FirstSettingActivity.class.getName(), theme.getComponent().getClassName());
        assertTrue(theme.getBooleanExtra("IsOnlyTheme", false));

        shadow.clickMenuItem(R.id.action_premium);
        assertEquals(IntroPremiumActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A currency picked posts the reload of the amounts; a cancelled pick does not.
        UnitMoneyWatcher watcher = new UnitMoneyWatcher();
        EventBus.getDefault().register(watcher);
        shadow.clickMenuItem(R.id.action_currency);
        ShadowActivity.IntentForResult currency = shadow.getNextStartedActivityForResult();
        assertEquals(MoneyCurrencyActivity.class.getName(), currency.intent.getComponent().getClassName());
        // A cancelled pick leaves the count at 0 and an OK pick raises it to 1, so only a
        // completed pick posts the reload.
        shadow.receiveResult(currency.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, watcher.count);
        shadow.receiveResult(currency.intent, Activity.RESULT_OK, null);
        assertEquals(1, watcher.count);
        EventBus.getDefault().unregister(watcher);

        // The language list offers the app's languages; a pick is kept and the screen is rebuilt
        // in it.
        shadow.clickMenuItem(R.id.action_language);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(LanguageCommon.getInstance().getSettingLanguages().size(), dialog.getItems().size());
        // The dialog's list must be laid out before row 1 has a view holder to click.
        settle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("vi", LanguageCommon.getInstance().getLanguage());
        // Picking a language stores "vi" and destroys the old activity; the rebuilt one held by
        // the controller uses vi as its first locale.
        assertTrue(activity.isDestroyed());
        assertEquals("vi", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void overviewCardsKeepTheirOrderAndTheRowButtonsDoWhatTheySay() {
        // Loyalty (type 1, sort 4) holds Late at sort 0, while Early sits in the built-in cards
        // compartment at sort 5 with only a back photo.
        addCompartment("loyalty", "Loyalty", 1, 4);
        addCard("late", "Late", "loyalty", 0, null);
        addCard("early", "Early", CARDS, 5, "file:///back.png");
        addNote("note1", "Shopping");
        MainActivity activity = launch();
        OverviewAdapter adapter = (OverviewAdapter) overview(activity).getAdapter();
        List<Card> cards = ((ItemOverviewMain) adapter.getItems().get(1)).getListCard();
        // Early comes first even though its own sort (5) is higher than Late's (0).
        assertEquals("Early", cards.get(0).getName());

        // After the reload event the list is read again, and the same order of Early then Late
        // must hold.
        EventBus.getDefault().post(new EventReloadCard());
        cards = ((ItemOverviewMain) adapter.getItems().get(1)).getListCard();
        assertEquals("Early", cards.get(0).getName());
        assertEquals("Late", cards.get(1).getName());
        settle();

        RecyclerView scroll = (RecyclerView) row(activity, 1).findViewById(R.id.rcvCards);
        View first = scroll.findViewHolderForAdapterPosition(0).itemView;
        // The copy button puts text containing the card name on the clipboard.
        first.findViewById(R.id.btnCardnameCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Early"));

        // A card with only a back photo opens the viewer on that photo.
        first.performLongClick();
        // A long click starts the viewer with a photo list of one (the back photo) and pos 0,
        // which must index a non-null entry.
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), photo.getComponent().getClassName());
        ArrayList<String> photos = photo.getStringArrayListExtra("photos");
        assertEquals(1, photos.size());
        assertEquals(0, photo.getIntExtra("pos", -1));
        assertNotNull(photos.get(photo.getIntExtra("pos", -1)));

        // A note row copies its title and opens its details.
        View note = ((RecyclerView) row(activity, 2).findViewById(R.id.rcvNotes)).findViewHolderForAdapterPosition(0).itemView;
        // The note row's copy icon copies exactly the title, and a click on the row opens its
        // details with the noteID extra.
        note.findViewById(R.id.ivCopyTitle).performClick();
        assertEquals("Shopping", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        note.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("note1", detail.getStringExtra("noteID"));
    }
}
