/*
 * Robolectric tests of the note screens: adding notes with colours, opening and editing them,
 * pinning selected notes to the top, deleting a compartment's last note, and adding a note from
 * the main dashboard. Most tests host a NoteFragment for one compartment in a bare BaseActivity
 * through openNoteTab. That method sets the host and tab fields that list, item and titleAt read,
 * so it must run first. Notes come either through the UI, where AddNoteActivity is filled by
 * fillNote, or straight from NoteDB through note.
 */
package com.tormerel.mywallet.ui.note;

import static com.tormerel.mywallet.TestState.laidOut;
import static com.tormerel.mywallet.TestState.returnResult;
import static com.tormerel.mywallet.TestState.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.NoteData;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.main.notes.NoteFragment;
import com.tormerel.mywallet.ui.note.details.NoteDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {
    /**
     * Compartment ids: notes are filed under NOTES, and CARDS holds the note of another
     * compartment in the delete test.
     */
    private static final String NOTES = "72d79722-689a-11e8-adc0-fa7ae01bbebc";
    private static final String CARDS = "6e177e3c-689a-11e8-adc0-fa7ae01bbebc";

    @Rule
    public TestState state = new TestState();

    /**
     * Set by openNoteTab; the last test sets tab from the main screen's NoteFragment instead and
     * leaves host unset.
     */
    private BaseActivity host;
    private View tab;

    /** The note tab of a compartment, as CompartmentPagerAdapter builds it. */
    private void openNoteTab(String compartmentId) {
        // Each call builds a fresh host, so calling again rebuilds the tab from the database,
        // which the pin test uses to check the stored order.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        NoteFragment fragment = new NoteFragment();
        Bundle data = new Bundle();
        data.putString("CompartmentID", compartmentId);
        fragment.setArguments(data);
        // commitNow runs the transaction at once, so getView already returns the view on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        tab = fragment.getView();
    }

    private RecyclerView list() {
        return laidOut((RecyclerView) tab.findViewById(R.id.rcvNotes));
    }

    private View item(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String titleAt(int position) {
        return ((TextView) item(position).findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Writes the note straight to NoteDB with a white background and dark text in its data JSON.
     * With equal sort values, the date decides where the note appears in the list.
     */
    private static Note note(String id, String title, String compartmentId, int sort, Date date) {
        Note note = new Note();
        note.setNoteID(id);
        note.setTitle(title);
        note.setContent(title + " text");
        note.setDate(date);
        note.setSort(sort);
        note.setCompartmentID(compartmentId);
        note.setData("{\"BackgroundColor\":\"#FFFFFF\",\"TextColor\":\"#212121\"}");
        NoteDB.getInstance().insert(note);
        return note;
    }

    /**
     * Child indices of the two colour rows match the positions in note_background_colors and
     * note_text_colors, as the first test checks; the fab saves the note.
     */
    private AddNoteActivity fillNote(AddNoteActivity add, String title, String content, int background, int text) {
        ((EditText) add.findViewById(R.id.edtNoteTitle)).setText(title);
        ((EditText) add.findViewById(R.id.edtNoteContent)).setText(content);
        ((ViewGroup) add.findViewById(R.id.llBackgroundColors)).getChildAt(background).performClick();
        ((ViewGroup) add.findViewById(R.id.llTextColors)).getChildAt(text).performClick();
        add.findViewById(R.id.fab).performClick();
        return add;
    }

    @Test
    public void notesAreAddedWithTheirColoursOpenedAndEdited() {
        openNoteTab(NOTES);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvEmpty).getVisibility());

        // An empty note is refused and the screen stays open.
        tab.findViewById(R.id.fab).performClick();
        // AddNoteActivity receives the tab's compartment. Saving with no title and no content
        // leaves the screen open and writes nothing.
        AddNoteActivity empty = startNext(host, AddNoteActivity.class);
        assertEquals(NOTES, empty.getIntent().getStringExtra("CompartmentID"));
        empty.findViewById(R.id.fab).performClick();
        assertFalse(empty.isFinishing());
        assertEquals(0, NoteDB.getInstance().getAll("SELECT * FROM Note").size());
        shadowOf(host).getNextStartedActivityForResult();

        String[] backgrounds = host.getResources().getStringArray(R.array.note_background_colors);
        String[] texts = host.getResources().getStringArray(R.array.note_text_colors);
        // Note i takes colour index i in both rows, for i from 1 to 3.
        for (int i = 1; i <= 3; i++) {
            tab.findViewById(R.id.fab).performClick();
            AddNoteActivity add = fillNote(startNext(host, AddNoteActivity.class), "Note " + i, "Text " + i, i, i);
            returnResult(host, add);
        }
        // Ordered by title, stored[i] is Note i + 1, with colour index i + 1.
        List<Note> stored = NoteDB.getInstance().getAll("SELECT * FROM Note ORDER BY Title");
        assertEquals(3, stored.size());
        for (int i = 0; i < 3; i++) {
            NoteData data = stored.get(i).getNoteData();
            assertEquals(NOTES, stored.get(i).getCompartmentID());
            assertEquals(backgrounds[i + 1], data.getBackgroundColor());
            assertEquals(texts[i + 1], data.getTextColor());
        }
        assertEquals(View.GONE, tab.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(3, list().getAdapter().getItemCount());
        // The grid draws each note in its own colours.
        View first = item(0);
        int background = ((ColorDrawable) first.getBackground()).getColor();
        String title = titleAt(0);
        // The grid order is not assumed: the number in the first title tells which colours to
        // expect.
        int number = Integer.parseInt(title.substring("Note ".length()));
        assertEquals(Color.parseColor(backgrounds[number]), background);
        assertEquals(Color.parseColor(texts[number]), ((TextView) first.findViewById(R.id.tvTitle)).getCurrentTextColor());

        // Open the note, edit it and see the change in the detail and the list.
        first.performClick();
        NoteDetailActivity detail = startNext(host, NoteDetailActivity.class);
        assertEquals(title, ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        // Edit from the detail's menu prefills the title. Saving with content Changed, background
        // 6 and text 1 updates the same note, so the count stays 3.
        shadowOf(detail).clickMenuItem(R.id.action_edit_note);
        AddNoteActivity edit = startNext(detail, AddNoteActivity.class);
        assertEquals(title, ((EditText) edit.findViewById(R.id.edtNoteTitle)).getText().toString());
        fillNote(edit, title, "Changed", 6, 1);
        returnResult(detail, edit);
        assertEquals("Changed", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(3, NoteDB.getInstance().getAll("SELECT * FROM Note").size());
        // Going back from the detail reaches the tab, whose first item now shows the new content.
        detail.onBackPressed();
        returnResult(host, detail);
        assertEquals("Changed", ((TextView) item(0).findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void pinnedNotesLeadTheList() {
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        // All three have sort 0, so the list orders them by date, newest first.
        note("a", "Oldest", NOTES, 0, new Date(now - 3 * day));
        note("b", "Middle", NOTES, 0, new Date(now - 2 * day));
        note("c", "Newest", NOTES, 0, new Date(now - day));
        openNoteTab(NOTES);
        assertEquals("Newest", titleAt(0));
        assertEquals("Oldest", titleAt(2));

        // Long press selects "Oldest", a tap adds "Middle", pin puts both above "Newest" in the
        // order they had.
        item(2).performLongClick();
        item(1).performClick();
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.GONE, item(0).findViewById(R.id.ivSelected).getVisibility());
        // Pin moves the selected notes above the rest, keeping their order (Middle before Oldest),
        // and ends select mode.
        tab.findViewById(R.id.llPin).performClick();
        assertEquals("Middle", titleAt(0));
        assertEquals("Oldest", titleAt(1));
        assertEquals("Newest", titleAt(2));
        assertEquals(View.GONE, item(0).findViewById(R.id.ivSelected).getVisibility());

        // The order is kept in the database; out of select mode a tap opens the note.
        openNoteTab(NOTES);
        assertEquals("Middle", titleAt(0));
        assertEquals("Oldest", titleAt(1));
        item(2).performClick();
        assertEquals("c", shadowOf(host).getNextStartedActivity().getStringExtra("noteID"));

        // Closing select mode drops the selection, so a later pin moves only the new pick.
        item(0).performLongClick();
        // Closing drops Middle's selection. Pinning Newest alone then puts it above the notes
        // pinned before.
        tab.findViewById(R.id.ivClose).performClick();
        item(2).performLongClick();
        tab.findViewById(R.id.llPin).performClick();
        assertEquals("Newest", titleAt(0));
        assertEquals("Middle", titleAt(1));
        assertEquals("Oldest", titleAt(2));
    }

    @Test
    public void deletingTheLastNoteOfACompartmentShowsTheEmptyView() {
        note("n1", "Only", NOTES, 0, new Date());
        // The CARDS note must not count toward this tab.
        note("n2", "Elsewhere", CARDS, 0, new Date());
        openNoteTab(NOTES);
        assertEquals(View.GONE, tab.findViewById(R.id.tvEmpty).getVisibility());

        item(0).performClick();
        NoteDetailActivity detail = startNext(host, NoteDetailActivity.class);
        // Delete asks first. After the positive button and the return to the tab, only n2 remains
        // and the empty view shows.
        shadowOf(detail).clickMenuItem(R.id.action_delete_note);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        returnResult(host, detail);

        List<Note> left = NoteDB.getInstance().getAll("SELECT * FROM Note");
        assertEquals(1, left.size());
        assertEquals("n2", left.get(0).getNoteID());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void aNoteAddedFromTheOverviewShowsThereAndInTheNoteTabAndIsCopiedAndShared() {
        CacheBase.getInstance().putBoolean("Setting_FIRT", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView overview = laidOut((RecyclerView) main.findViewById(R.id.rcvDashboard));
        // The dashboard's add button opens AddNoteActivity. Saving finishes that screen, and
        // idling the looper lets the dashboard refresh.
        overview.findViewById(R.id.ivAddNote).performClick();
        AddNoteActivity add = fillNote(startNext(main, AddNoteActivity.class), "Shopping", "Milk and bread", 2, 3);
        assertTrue(add.isFinishing());
        ShadowLooper.idleMainLooper();

        // The notes strip nested in the dashboard needs its own layout pass before it binds the
        // note.
        RecyclerView row = laidOut((RecyclerView) laidOut(overview).findViewById(R.id.rcvNotes));
        assertEquals(1, row.getAdapter().getItemCount());
        View note = row.findViewHolderForAdapterPosition(0).itemView;
        // Copy puts the content, not the title, on the clipboard. Share starts a chooser that
        // wraps an ACTION_SEND intent under EXTRA_INTENT, with the content as its text.
        note.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Milk and bread", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        note.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Milk and bread", share.getStringExtra(Intent.EXTRA_TEXT));

        // The note tab (page 3 after the overview, the wallet and the cards) lists it too.
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // The pager's NoteFragment replaces tab, so titleAt reads the note tab of the main screen.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoteFragment) {
                tab = fragment.getView();
            }
        }
        assertEquals("Shopping", titleAt(0));
        assertEquals(View.GONE, tab.findViewById(R.id.tvEmpty).getVisibility());
    }
}
