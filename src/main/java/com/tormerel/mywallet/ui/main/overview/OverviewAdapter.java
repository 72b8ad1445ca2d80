/*
 * Shows the main overview screen as a RecyclerView with three kinds of rows, picked by each item's
 * getTypeCard value: a money summary row, a card carousel row and a note list row.
 * onCreateViewHolder inflates one layout per kind, and the holders set up theme colors and nested
 * adapters once. onBindViewHolder then fills each holder from its ItemOverviewMain and wires
 * clicks that either start activities directly or report title taps to the OverviewListener. The
 * showWallets flag is shared by the external setter and the in-row expand toggle, which also saves
 * it to CacheBase.
 */
package com.tormerel.mywallet.ui.main.overview;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.ItemOverviewMain;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.WalletType;
import com.tormerel.mywallet.ui.card.AddCardActivity;
import com.tormerel.mywallet.ui.card.CardShare;
import com.tormerel.mywallet.ui.card.details.CardDetailActivity;
import com.tormerel.mywallet.ui.main.overview.detailmoney.DetailMoneyOverviewActivity;
import com.tormerel.mywallet.ui.note.AddNoteActivity;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.views.OverviewWalletView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holders are inner classes, so they reach the adapter's context when building views, intents and
 * nested adapters.
 */
public class OverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 until setItems is called.
     */
    private List<ItemOverviewMain> items;
    private OverviewListener listener;

    /**
     * Does not notify the adapter, so the new value only shows when the wallet row is next bound.
     */
    public void setShowWallets(boolean showWallets) {
        this.showWallets = showWallets;
    }

    /**
     * Defaults to false, so the per-compartment breakdown is collapsed until set or toggled.
     */
    private boolean showWallets;

    public OverviewAdapter(Context context, OverviewListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row; later edits to
     * that list appear only after another notify.
     */
    public void setItems(List<ItemOverviewMain> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<ItemOverviewMain> getItems() {
        return items;
    }

    /**
     * viewType comes from getItemViewType, which is the item's getTypeCard value; any value other
     * than the WALLET and CARD values, the note type included, gets the note layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == WalletType.WALLET.getValue()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_money_overview, parent, false);
            return new WalletViewHolder(view);
        } else if (viewType == WalletType.CARD.getValue()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_card_overview, parent, false);
            return new CardViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_note_overview, parent, false);
            return new NoteViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemOverviewMain item = items.get(position);
        if (holder instanceof WalletViewHolder) {
            final WalletViewHolder walletHolder = (WalletViewHolder) holder;

            // Negative amounts show in red, while zero and positive ones show in green; for
            // example -50 is red and 0 is green.
            walletHolder.loanText.setText(MoneyUtils.getInstance().formatMoney(item.getAmout()));
            if (item.getAmout() < 0) {
                walletHolder.loanText.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                walletHolder.loanText.setTextColor(ContextCompat.getColor(context, R.color.green));
            }
            walletHolder.countText.setText(String.valueOf(item.getCount()));
            // The record list is queried when the row is tapped, not when it is bound, so the
            // detail screen gets the current records newest first, serialized to JSON under
            // "ListRecord".
            walletHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, DetailMoneyOverviewActivity.class);
                    List<Record> records = RecordDB.getInstance().getAll("SELECT * FROM [Record] ORDER BY Date DESC");
                    i.putExtra("ListRecord", GsonHelper.createGson().toJson(records));
                    context.startActivity(i);
                }
            });
            // Flips the shared flag, then tries to save it under "IsShowOverWallets". A failed
            // save is only printed, so the in-memory flag still changes. notifyItemChanged rebinds
            // the row at the position it was bound to, and that rebind rebuilds or hides the
            // breakdown.
            walletHolder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWallets = !showWallets;
                    try {
                        CacheBase.getInstance().putBoolean("IsShowOverWallets", showWallets);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    notifyItemChanged(position);
                }
            });
            // Html.fromHtml renders the font tag, so the count shows colored inside parentheses,
            // e.g. count 3 gives "(3)" in that color within the total_have text.
            walletHolder.headerText.setText(Html.fromHtml(context.getString(R.string.total_have, "<font color=\"#38A4F1\">(" + item.getCount() + ")</font>")));
            // When expanded, old children are removed before adding one OverviewWalletView per
            // compartment, so a rebind never duplicates them; two compartments give exactly two
            // child views. When collapsed, the children stay but the layout is hidden and the
            // arrow points down.
            if (showWallets) {
                walletHolder.textLayout.setVisibility(View.VISIBLE);
                walletHolder.textLayout.removeAllViews();
                for (Compartment compartment : item.getListCompartment()) {
                    OverviewWalletView walletView = new OverviewWalletView(context);
                    walletView.init(compartment);
                    walletHolder.textLayout.addView(walletView);
                }
                walletHolder.expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_grey_500_24dp);
            } else {
                walletHolder.expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_500_24dp);
                walletHolder.textLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof NoteViewHolder) {
            NoteViewHolder noteHolder = (NoteViewHolder) holder;

            // An empty note list shows the empty layout, and its add icon opens AddNoteActivity
            // with a fixed CompartmentID. A non-empty list hides that layout.
            if (item.getListNote().size() <= 0) {
                noteHolder.emptyLayout.setVisibility(View.VISIBLE);
                noteHolder.addNoteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AddNoteActivity.class);
                        intent.putExtra("CompartmentID", "72d79722-689a-11e8-adc0-fa7ae01bbebc");
                        context.startActivity(intent);
                    }
                });
            } else {
                noteHolder.emptyLayout.setVisibility(View.GONE);
            }
            // This icon opens the same add-note screen with the same compartment whether or not
            // notes exist.
            noteHolder.noteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AddNoteActivity.class);
                    intent.putExtra("CompartmentID", "72d79722-689a-11e8-adc0-fa7ae01bbebc");
                    context.startActivity(intent);
                }
            });
            // The adapter does not navigate for the section title itself; the host decides through
            // onNotesClick.
            noteHolder.noteTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNotesClick();
                }
            });
            // The nested NoteAdapter is built once per holder, so each bind only hands it the
            // item's current note list.
            noteHolder.noteAdapter.setNotes(item.getListNote());
        } else if (holder instanceof CardViewHolder) {
            CardViewHolder cardHolder = (CardViewHolder) holder;

            // Mirrors the note row: an empty card list shows the empty layout with an add icon
            // that opens AddCardActivity for a fixed CompartmentID.
            if (item.getListCard().size() <= 0) {
                cardHolder.emptyLayout.setVisibility(View.VISIBLE);
                cardHolder.addCardIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AddCardActivity.class);
                        intent.putExtra("CompartmentID", "6e177e3c-689a-11e8-adc0-fa7ae01bbebc");
                        context.startActivity(intent);
                    }
                });
            } else {
                cardHolder.emptyLayout.setVisibility(View.GONE);
            }
            // Title taps go to the host through onCardsClick rather than starting an activity
            // here.
            cardHolder.cardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCardsClick();
                }
            });

            // Reuses the holder's CardAdapter, handing it the item's cards on every bind.
            cardHolder.cardAdapter.setCards(item.getListCard());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the value that onCreateViewHolder compares against WalletType values to choose the
     * layout and holder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getTypeCard();
    }

    /**
     * Implemented by the host to handle taps on the note and card section titles.
     */
    public interface OverviewListener {
        void onNotesClick();

        void onCardsClick();
    }

    /**
     * Holds the card section: a title, an empty-state layout with an add icon, and a
     * DiscreteScrollView carousel of cards.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView cardTitle;
        private ImageView addCardIcon;
        private LinearLayout emptyLayout;
        private CardAdapter cardAdapter;
        private DiscreteScrollView cardsScroll;
        private final ImageView cardIconLeft;
        private final ImageView cardIconRight;

        public CardViewHolder(View itemView) {
            super(itemView);

            cardTitle = itemView.findViewById(R.id.tvBgCardTitle);
            cardsScroll = itemView.findViewById(R.id.rcvCards);
            emptyLayout = itemView.findViewById(R.id.linearEmpty);
            cardIconLeft = itemView.findViewById(R.id.imageView25);
            addCardIcon = itemView.findViewById(R.id.ivAddCard);
            cardIconRight = itemView.findViewById(R.id.imageView22);
            // Color.parseColor throws IllegalArgumentException for an unparseable string, so the
            // current theme's color strings must be valid color values when a holder is created.
            ViewCommon.changeColorIcon(cardIconLeft, Color.parseColor(App.currentTheme.getText_color_title()));
            ViewCommon.changeColorIcon(cardIconRight, Color.parseColor(App.currentTheme.getText_color_title()));

            // Open, share and copy act directly from the holder. Open shows details by card ID,
            // share passes which face to show, and copy puts the card on the clipboard.
            cardAdapter = new CardAdapter(context, new CardAdapter.CardActionListener() {
                @Override
                public void onCardOpen(Card card) {
                    CardDetailActivity.start(context, card.getCardID());
                }

                @Override
                public void onCardShare(Card card, boolean showFront) {
                    CardShare.share(context, card, showFront);
                }

                @Override
                public void onCardCopy(Card card) {
                    CardShare.copyToClipboard(context, card);
                }

                // Rotate, edit and remove actions do nothing in the overview.
                @Override
                public void onCardRotate(Card card) {

                }

                @Override
                public void onCardRemove(Card card) {

                }

                @Override
                public void onCardEdit(Card card) {

                }
            });
            cardTitle.setBackgroundColor(Color.parseColor(App.currentTheme.getBackground_title()));
            cardTitle.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));
            cardAdapter.setSelectMode(true);
            cardsScroll.setAdapter(cardAdapter);

            // The carousel scales items by their distance from the center around their middle, so
            // the centered card is full size and its neighbours shrink down to 85%.
            cardsScroll.setItemTransformer(new ScaleTransformer.Builder()
                    .setMaxScale(1.0f)
                    .setMinScale(0.85f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.CENTER)
                    .build());
        }
    }

    /**
     * Holds the note section: a vertical list of notes, an empty-state layout and title views in
     * theme colors.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder implements NoteAdapter.NoteClickListener {
        private TextView noteTitle;
        private TextView viewAllText;
        private ImageView noteIcon;
        private ImageView addNoteIcon;
        private final ImageView noteTitleIcon;
        private LinearLayout emptyLayout;
        private RecyclerView notesList;
        private NoteAdapter noteAdapter;

        public NoteViewHolder(View itemView) {
            super(itemView);

            notesList = itemView.findViewById(R.id.rcvNotes);
            emptyLayout = itemView.findViewById(R.id.linearEmpty);
            addNoteIcon = itemView.findViewById(R.id.ivAddNote);
            noteIcon = itemView.findViewById(R.id.imageView20);
            viewAllText = itemView.findViewById(R.id.tvViewAll);
            noteTitle = itemView.findViewById(R.id.tvBgNoteTitle);
            // LinearLayoutManager defaults to vertical, so notes stack top to bottom.
            notesList.setLayoutManager(new LinearLayoutManager(context));
            noteTitleIcon = itemView.findViewById(R.id.imageView24);
            // The holder passes itself to NoteAdapter as its click listener.
            noteAdapter = new NoteAdapter(context, this);

            notesList.setAdapter(noteAdapter);
            noteTitle.setBackgroundColor(Color.parseColor(App.currentTheme.getBackground_title()));
            noteTitle.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));
            viewAllText.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));
            ViewCommon.changeColorIcon(noteTitleIcon, Color.parseColor(App.currentTheme.getText_color_title()));
            ViewCommon.changeColorIcon(noteIcon, Color.parseColor(App.currentTheme.getText_color_title()));
        }
    }

    /**
     * Holds the money summary row: amount and count texts, a header, an expandable per-compartment
     * layout and an add-transaction button.
     */
    public class WalletViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout statisticsLayout;
        private final TextView labelText;
        private final TextView startAppButton;
        private FloatingActionButton addTransactionButton;
        private final ImageView walletIconLeft;
        private final ImageView walletIconRight;
        private final LinearLayout textLayout;
        private final View expandView;
        private final TextView headerText;
        private final ImageView expandIcon;
        private final TextView loanText;
        private final TextView countText;

        public WalletViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tvLabelOverview);
            addTransactionButton = itemView.findViewById(R.id.fabAddTransaction);
            statisticsLayout = itemView.findViewById(R.id.viewStatistics);
            startAppButton = itemView.findViewById(R.id.btnStartApp);
            walletIconLeft = itemView.findViewById(R.id.imageView8);
            walletIconRight = itemView.findViewById(R.id.imageView13);
            // textLayout is a LinearLayout found by this id; bind fills it with compartment views
            // when showWallets is true.
            textLayout = itemView.findViewById(R.id.textView);
            expandView = itemView.findViewById(R.id.viewExpend);
            expandIcon = itemView.findViewById(R.id.imageView30);
            headerText = itemView.findViewById(R.id.textView7);

            // Set once at creation and independent of the bound item, this always starts
            // AddTransactionActivity for the same fixed compartment.
            addTransactionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddTransactionActivity.startWithCompartment(context, "ae448eb4-689a-11e8-adc0-fa7ae01bbebc");
                }
            });
            loanText = itemView.findViewById(R.id.tvLoanOverview);
            countText = itemView.findViewById(R.id.tvCount);
            statisticsLayout.setBackgroundColor(Color.parseColor(App.currentTheme.getBackground_title()));
            labelText.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));
            startAppButton.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));
            ViewCommon.changeColorIcon(walletIconLeft, Color.parseColor(App.currentTheme.getText_color_title()));
            ViewCommon.changeColorIcon(addTransactionButton, Color.parseColor(App.currentTheme.getText_color_title()));
            ViewCommon.changeColorIcon(walletIconRight, Color.parseColor(App.currentTheme.getText_color_title()));
            // The button's background takes the title background color while its icon takes the
            // title text color, matching the statistics header.
            addTransactionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(App.currentTheme.getBackground_title())));
        }
    }
}
