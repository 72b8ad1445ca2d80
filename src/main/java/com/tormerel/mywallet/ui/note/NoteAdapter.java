package com.tormerel.mywallet.ui.note;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.NoteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Notes of one compartment as grid items. In select mode a tap toggles a note's selection, and
 * selected notes show a check mark.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private Context context;
    private OnNoteActionListener listener;
    private List<Note> notes;
    private boolean selectMode = false;

    public NoteAdapter(Context context, OnNoteActionListener listener) {
        this.context = context;
        this.listener = listener;
        notes = new ArrayList<>();
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final NoteViewHolder holder, int position) {
        final Note note = notes.get(position);
        holder.contentText.setText(note.getContent());
        if (note.getTitle() == null || note.getTitle().length() <= 0) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(note.getTitle());
        }
        holder.dateText.setText(DateUtils.formatDate(note.getDate(), "yyyy-MM-dd"));

        // Colours and image come from NoteData as on the overview: text colour on the texts, the
        // background colour on the item, the image loaded from its URI string.
        NoteData data = note.getNoteData();
        if (data != null) {
            holder.applyColors(data.getTextColor(), data.getBackgroundColor());
        }
        if (data != null && data.getImage() != null) {
            holder.photoImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(Uri.parse(data.getImage()))
                    .into(holder.photoImage);
        } else {
            holder.photoImage.setVisibility(View.GONE);
        }

        holder.selectedImage.setVisibility(selectMode && note.isSelected() ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoteClick(note, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onNoteLongClick(note);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
        notifyDataSetChanged();
        listener.onListChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode clears every selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            clearSelection();
        }
    }

    /**
     * The highest Sort in the list, 0 when it is empty.
     */
    public int getMaxSort() {
        int max = 0;
        for (Note note : notes) {
            if (note.getSort() > max) {
                max = note.getSort();
            }
        }
        return max;
    }

    public List<Note> getSelectedNotes() {
        List<Note> selected = new ArrayList<>();
        for (Note note : notes) {
            if (note.isSelected()) {
                selected.add(note);
            }
        }
        return selected;
    }

    /**
     * Higher Sort first. The sort is stable, so notes of equal Sort keep their order (newest first
     * as loaded).
     */
    public void sortNotes() {
        Collections.sort(notes, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                return Integer.compare(o2.getSort(), o1.getSort());
            }
        });
    }

    public void clearSelection() {
        for (Note note : notes) {
            note.setSelected(false);
        }
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText, contentText, dateText;
        private final ImageView photoImage;
        private final ImageView selectedImage;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);
            contentText = itemView.findViewById(R.id.tvContent);
            dateText = itemView.findViewById(R.id.tvDate);
            photoImage = itemView.findViewById(R.id.ivNotePhoto);
            selectedImage = itemView.findViewById(R.id.ivSelected);
        }

        void applyColors(String textColor, String background) {
            titleText.setTextColor(Color.parseColor(textColor));
            contentText.setTextColor(Color.parseColor(textColor));
            dateText.setTextColor(Color.parseColor(textColor));

            itemView.setBackgroundColor(Color.parseColor(background));
        }
    }

    public interface OnNoteActionListener {
        void onNoteClick(Note note, int position);

        void onNoteLongClick(Note note);

        void onListChanged();
    }
}
