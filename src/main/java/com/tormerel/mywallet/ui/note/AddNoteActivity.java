package com.tormerel.mywallet.ui.note;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventReloadNote;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.NoteData;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.note.details.NoteDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Adds a note to the compartment of "CompartmentID" (the first note compartment when absent), or
 * edits the note of "noteID". The FAB saves, posts EventReloadNote and returns RESULT_OK.
 */
public class AddNoteActivity extends BaseActivity {

    private EditText titleInput;
    private EditText contentInput;
    private View noteLayout;
    private Note note;
    private NoteData noteData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleInput = (EditText) findViewById(R.id.edtNoteTitle);
        contentInput = (EditText) findViewById(R.id.edtNoteContent);
        noteLayout = findViewById(R.id.llNote);
        String[] backgroundColors = getResources().getStringArray(R.array.note_background_colors);
        String[] textColors = getResources().getStringArray(R.array.note_text_colors);

        String noteId = getIntent().getStringExtra("noteID");
        note = noteId != null ? NoteDetailActivity.findNote(noteId) : null;
        if (note == null) {
            setTitle(R.string.title_add_note);
            note = new Note();
            note.setNoteID(UUID.randomUUID().toString());
            note.setDate(new Date());
            String compartmentId = getIntent().getStringExtra("CompartmentID");
            if (compartmentId == null) {
                List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 2 ORDER BY Sort");
                if (compartments != null && compartments.size() > 0) {
                    compartmentId = compartments.get(0).getCompartmentID();
                }
            }
            note.setCompartmentID(compartmentId);
        } else {
            setTitle(R.string.title_edit_note);
            titleInput.setText(note.getTitle());
            contentInput.setText(note.getContent());
            noteData = note.getNoteData();
        }
        if (noteData == null) {
            noteData = new NoteData();
            noteData.setBackgroundColor(backgroundColors[0]);
            noteData.setTextColor(textColors[0]);
        }

        addColorButtons((LinearLayout) findViewById(R.id.llBackgroundColors), backgroundColors, true);
        addColorButtons((LinearLayout) findViewById(R.id.llTextColors), textColors, false);
        showColors();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getThemeCurrent().getBackground_title())));
        ViewCommon.changeColorIcon(fab, Color.parseColor(getThemeCurrent().getText_color_title()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveNote()) {
                    EventReloadNote event = new EventReloadNote();
                    event.setCompartID(note.getCompartmentID());
                    EventBus.getDefault().post(event);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * One round button per colour; a tap makes it the note's background or text colour.
     */
    private void addColorButtons(LinearLayout layout, String[] colors, final boolean background) {
        int size = getResources().getDimensionPixelSize(R.dimen.note_color_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.note_color_margin);
        for (final String color : colors) {
            View button = new View(this);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.parseColor(color));
            shape.setStroke(margin / 2, Color.GRAY);
            button.setBackground(shape);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (background) {
                        noteData.setBackgroundColor(color);
                    } else {
                        noteData.setTextColor(color);
                    }
                    showColors();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            layout.addView(button, params);
        }
    }

    private void showColors() {
        noteLayout.setBackgroundColor(Color.parseColor(noteData.getBackgroundColor()));
        titleInput.setTextColor(Color.parseColor(noteData.getTextColor()));
        contentInput.setTextColor(Color.parseColor(noteData.getTextColor()));
    }

    /**
     * Refuses a note with neither title nor content; otherwise returns the result of the insert.
     */
    boolean saveNote() {
        if (titleInput.getText().length() == 0 && contentInput.getText().length() == 0) {
            ViewCommon.playAnimError(contentInput);
            return false;
        }
        note.setTitle(titleInput.getText().toString());
        note.setContent(contentInput.getText().toString());
        note.setData(GsonHelper.createGson().toJson(noteData));
        return NoteDB.getInstance().insert(note);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
