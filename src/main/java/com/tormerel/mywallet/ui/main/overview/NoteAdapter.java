/*
 * Lists notes in a RecyclerView, each row showing title, content, date and an optional photo in
 * the note's own text and background colours. onBindViewHolder fills the row and wires four
 * actions: copy content, copy title, share content as plain text, and a tap that opens
 * NoteDetailActivity with the note's ID. setNotes swaps in a new list and rebinds every row.
 */
package com.tormerel.mywallet.ui.main.overview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.NoteData;
import com.tormerel.mywallet.ui.note.details.NoteDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private static final String TAG = "i";
    private Context context;
    private NoteClickListener listener;
    private List<Note> notes;

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the item layout's params apply and the
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_note_list_main, parent, false);
        return new NoteViewHolder(itemView,context);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        // note is captured by the click listeners below, which are set again on each bind so a
        // recycled row never acts on its previous note.
        Note note = notes.get(position);
        holder.contentText.setText(note.getContent());
        // A null or empty title hides the whole title group instead of leaving a blank line.
        if (note.getTitle() == null || note.getTitle().length() <= 0) {
            holder.titleGroup.setVisibility(View.GONE);
        } else {
            holder.titleGroup.setVisibility(View.VISIBLE);
            holder.titleText.setText(note.getTitle());
        }
        NoteData data = note.getNoteData();
        // Formatted with the pattern yyyy-MM-dd: four-digit year, then two-digit month and day,
        // joined by dashes.
        holder.dateText.setText(DateUtils.formatDate(note.getDate(), "yyyy-MM-dd"));
        // Both colours go through Color.parseColor, so they must be forms it accepts, such as
        // "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException.
        holder.applyColors(note.getNoteData().getTextColor(), note.getNoteData().getBackgroundColor());

        // The image string is parsed as a Uri for Glide; with no image the view is hidden so a
        // recycled row does not show the previous note's photo.
        if (data != null && data.getImage() != null) {

            holder.photoImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(Uri.parse(data.getImage()))
                    .into(holder.photoImage);

        } else {
            holder.photoImage.setVisibility(View.GONE);
        }
        holder.copyContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text now in contentText, which this bind set from note.getContent();
                // the clip label is empty.
                ClipData clip = ClipData.newPlainText("", holder.contentText.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.copy_note_content),Toast.LENGTH_SHORT).show();
            }

        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoteDetailActivity.class);
                // The detail screen receives only the note ID, under the extra key "noteID".
                intent.putExtra("noteID", note.getNoteID());
                context.startActivity(intent);
            }
        });
        holder.copyTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the title as shown in titleText, set by this bind when the note has a
                // title.
                ClipData clip = ClipData.newPlainText("", holder.titleText.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.copy_note_title),Toast.LENGTH_SHORT).show();
            }

        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content= note.getContent();
                // ACTION_SEND with text/plain shown in a chooser titled by note_share_title lets
                // the user pick any app that accepts text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.note_share_title)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Static, so it holds no adapter reference; it only caches views and applies colours.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText, contentText,dateText;
        private final ImageView copyContentButton;
        private final ImageView copyTitleButton;
        private final ImageView shareButton;
        private final ImageView photoImage;
        private final View titleGroup;
        public NoteViewHolder(@NonNull View itemView,Context mcontext) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);
            contentText = itemView.findViewById(R.id.tvContent);
            dateText = itemView.findViewById(R.id.tvDate);
            copyContentButton = itemView.findViewById(R.id.ivCopy);
            copyTitleButton  = itemView.findViewById(R.id.ivCopyTitle);
            shareButton  = itemView.findViewById(R.id.ivShare);
            titleGroup = itemView.findViewById(R.id.groupTitle);
            photoImage = itemView.findViewById(R.id.ivNotePhoto);
        }
        /**
         * The text colour goes to title, content and date; the background colour to the whole row.
         */
        void applyColors(String textColor, String background) {
            titleText.setTextColor(Color.parseColor(textColor));
            contentText.setTextColor(Color.parseColor(textColor));
            dateText.setTextColor(Color.parseColor(textColor));

            itemView.setBackgroundColor(Color.parseColor(background));
        }
    }

    public interface NoteClickListener{

    }

    /**
     * Starts with an empty list, so getItemCount returns 0 until setNotes is called.
     */
    public NoteAdapter(Context mcontext, NoteClickListener listener) {
        super();
        this.context = mcontext;
        notes = new ArrayList<>();
        this.listener = listener;
    }
    /**
     * The list is kept as passed and must not be null; notifyDataSetChanged rebinds all visible
     * rows.
     */
    public void setNotes(List<Note> notes) {
        this.notes = notes;
        notifyDataSetChanged();
    }
}
