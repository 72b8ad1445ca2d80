/*
 * Shows the notes of one compartment in a two-column staggered grid and lets the user open, add or
 * pin them. The compartment id comes from the "CompartmentID" argument and is used in every query.
 * The list is loaded in onViewCreated and reloaded through reloadNotes when the add or detail
 * screen returns RESULT_OK, or when an EventReloadNote for the same compartment arrives. The
 * adapter calls back into onNoteClick, onNoteLongClick and onListChanged. A long click expands the
 * bottom sheet and puts the adapter in select mode, where taps toggle selection until the sheet's
 * pin or close button ends that mode.
 */
package com.tormerel.mywallet.ui.main.notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.events.EventReloadNote;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.note.AddNoteActivity;
import com.tormerel.mywallet.ui.note.NoteAdapter;
import com.tormerel.mywallet.ui.note.details.NoteDetailActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteFragment extends Fragment implements NoteAdapter.OnNoteActionListener {

    private RecyclerView recyclerView;
    private NoteAdapter adapter;
    private FloatingActionButton fabAdd;
    /**
     * Set only when the host activity is a BaseActivity; otherwise it stays null and the theme
     * colouring in onViewCreated is skipped.
     */
    private BaseActivity themeProvider;
    private String compartmentId;
    private TextView emptyView;
    private boolean selectMode = false;
    private View closeButton;
    private View pinButton;
    /**
     * Its expanded or collapsed state also serves as the select-mode marker that onNoteClick and
     * onNoteLongClick test.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout bottomSheet;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            themeProvider = (BaseActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events are delivered only while the
        // adapter and empty view that onMessageEvent uses exist.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_note, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be given arguments holding a "CompartmentID" string; getArguments() is
        // not null-checked here.
        compartmentId = getArguments().getString("CompartmentID");
        fabAdd = (FloatingActionButton) view.findViewById(R.id.fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvNotes);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        bottomSheet = (RelativeLayout) view.findViewById(R.id.linerBottom);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddNoteActivity.class);
                intent.putExtra("CompartmentID", compartmentId);
                // onActivityResult recognises the add screen by 2233.
                startActivityForResult(intent, 2233);
            }
        });

        if (themeProvider != null) {

            // The button gets the theme's title background and its icon the title text colour;
            // Color.parseColor throws if either theme string is not a colour it accepts.
            fabAdd.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeProvider.getThemeCurrent().getBackground_title())));
            ViewCommon.changeColorIcon(fabAdd, Color.parseColor(themeProvider.getThemeCurrent().getText_color_title()));

        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new NoteAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);


        // escapeSql doubles any single quotes in the id. Higher Sort values come first, so pinned
        // notes lead, and newer Date breaks ties.
        List<Note> notes = NoteDB.getInstance().getAll("SELECT * FROM Note " + "WHERE CompartmentID = '" + escapeSql(compartmentId) + "' ORDER BY Sort DESC, Date DESC");


        adapter.setNotes(notes);
        // This only switches the empty view on; reloadNotes can hide it again.
        if (notes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        pinButton = bottomSheet.findViewById(R.id.llPin);
        closeButton = bottomSheet.findViewById(R.id.ivClose);
        // With a peek height of 0 the sheet is fully hidden while collapsed and shows only after a
        // long click expands it.
        bottomSheetBehavior.setPeekHeight(0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
            }
        });

        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected notes get Sort values above the current maximum, walking the list
                // from its end so the first selected note ends highest. With a maximum of 5 and
                // selection [a, b, c], c becomes 6, b 7 and a 8, so the query's Sort DESC ordering
                // lists a, b, c first.
                int startSort = adapter.getMaxSort();
                try {
                    List<Note> selectedNotes = adapter.getSelectedNotes();
                    for (int i = adapter.getSelectedNotes().size() -1; i >= 0; --i) {
                        Note note = selectedNotes.get(i);
                        note.setSort(++startSort);
                    }
                    NoteDB.getInstance().insert(selectedNotes);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.sortNotes();
                adapter.clearSelection();
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

    }

    @Override
    public void onNoteClick(Note note, int position) {
        // Outside select mode a tap opens the note. If the sheet is still expanded, it is
        // collapsed and the selection is cleared first.
        if (!adapter.isSelectMode()) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                adapter.setSelectMode(false);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
            Intent intent = new Intent(getContext(), NoteDetailActivity.class);
            intent.putExtra("noteID", note.getNoteID());

            // onActivityResult recognises the detail screen by 1122.
            startActivityForResult(intent, 1122);

        } else {
            // In select mode a tap flips the note's selected flag and redraws only that item.
            if (!note.isSelected()) {
                note.setSelected(true);
            } else {
                note.setSelected(false);
            }

            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onNoteLongClick(Note note) {

        // A long click toggles select mode. When the sheet is not expanded, the pressed note
        // becomes the first selection; when it is expanded, the whole selection is dropped.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            note.setSelected(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED );
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            adapter.setSelectMode(false);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListChanged() {
        // Shows the empty view once the adapter holds no items; nothing here hides it.
        if (adapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }


    }

    void reloadNotes() {
        // Same query as onViewCreated, but this one also hides the empty view when notes exist.
        List<Note> notes = NoteDB.getInstance().getAll("SELECT * FROM Note " + "WHERE CompartmentID = '" + escapeSql(compartmentId) + "' ORDER BY Sort DESC, Date DESC");
        adapter.setNotes(notes);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(notes.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    // Nhân đôi dấu nháy đơn để giá trị không phá vỡ câu lệnh SQL
    private static String escapeSql(String value) {
        // A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes trigger the same reload; any other result code leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1122) {
                reloadNotes();
            } else if (requestCode == 2233) {
                reloadNotes();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadNote eventReloadNote) {
        // Only events whose compartment id equals this fragment's trigger a reload.
        if (eventReloadNote != null && eventReloadNote.getCompartID().equals(compartmentId)) {
            reloadNotes();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
