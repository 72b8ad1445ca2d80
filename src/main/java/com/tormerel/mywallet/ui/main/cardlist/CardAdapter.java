/*
 * Shows the user's cards in a RecyclerView, one swipeable row per card, with buttons whose actions
 * are handed to an OnCardActionListener. setCards supplies the list, and each bind reads the
 * card's JSON image data and JSON card data to choose the photo, the texts and the visible
 * buttons. Rows can be dragged to a new order: onItemMove reorders the shared list step by step,
 * and onItemMoveFinished renumbers every card's sort and reports the list. The button colours come
 * from a theme read once from the cache when the adapter is built.
 */
package com.tormerel.mywallet.ui.main.cardlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.helper.DensityUtils;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CardData;
import com.tormerel.mywallet.model.ImageCard;
import com.tormerel.mywallet.model.Theme;
import com.tormerel.mywallet.ui.card.ViewPhotoActivity;
import com.tormerel.mywallet.ui.transaction.mangerpart.ItemTouchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter and drag target at once: it implements ItemTouchAdapter, so the drag callbacks below act
 * directly on the list this adapter shows.
 */
@SuppressWarnings("FieldCanBeLocal")
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> implements ItemTouchAdapter {
    private static final String TAG = "d";

    private Context context;
    /**
     * Holds the very list passed to setCards, not a copy, so drag swaps also reorder the caller's
     * list.
     */
    private List<Card> cards;
    private OnCardActionListener listener;
    /**
     * Parsed once in the constructor, so a theme saved to the cache later reaches only adapters
     * created after it.
     */
    private Theme theme;

    /**
     * Chooses the click behaviour in bindCard: when true, swiping is off and a tap opens the
     * card's detail.
     */
    private boolean selectMode = false;

    public CardAdapter(Context context, OnCardActionListener listener) {
        this.context = context;
        this.listener = listener;
        cards = new ArrayList<>();
        theme = GsonHelper.createGson().fromJson(CacheBase.getInstance().getString("theme_current"), Theme.class);
    }

    /**
     * Returns a 35dp square whose 20dp corner radius is more than half its side (17.5dp), so it
     * draws as a filled circle in the given colour.
     */
    public GradientDrawable createIconBackground(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setSize((int) DensityUtils.dpToPx(35f, context), (int) DensityUtils.dpToPx(35f, context));
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(20f, context));
        return gradientDrawable;
    }

    /**
     * Replaces the whole list and redraws every row, since no finer change is known.
     */
    public void setCards(List<Card> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        bindCard(holder, position);
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    public CardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * Listeners are set again on every bind because holders are recycled; each lambda captures the
     * card at this position at bind time.
     */
    public void bindCard(CardViewHolder holder, int position) {
        Card card = cards.get(position);
        holder.bind(card);
        if (selectMode) {
            holder.swipeLayout.setSwipeEnabled(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardDetail(card);
                }
            });
        } else {
            // Outside select mode a tap toggles the action panel: it closes when open, otherwise
            // it opens from the right edge.
            holder.swipeLayout.setSwipeEnabled(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open)
                        holder.swipeLayout.close();
                    else
                        holder.swipeLayout.open(SwipeLayout.DragEdge.Right);
                }
            });
            // Returning true consumes the long press, so only the hint toast about drag sorting
            // appears.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(context, R.string.toast_drag_sort_card, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
        holder.detailButton.setOnClickListener(view -> listener.onCardDetail(card));
        holder.editButton.setOnClickListener(view -> listener.onCardEdit(card));
        holder.removeButton.setOnClickListener(view -> listener.onCardRemove(card));
        holder.copyNameButton.setOnClickListener(view -> listener.onCardCopyName(card));
        // Reads showFront when the button is clicked, so the listener gets the side shown at that
        // moment, not at bind time.
        holder.shareButton.setOnClickListener(view -> listener.onCardShare(card, holder.showFront));
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    /**
     * Receives every user action on a row; onCardsReordered comes only after a drag has ended.
     */
    public interface OnCardActionListener {
        void onCardsReordered(List<Card> cards);

        void onCardDetail(Card card);

        void onCardEdit(Card card);

        void onCardRemove(Card card);

        void onCardCopyName(Card card);

        void onCardShare(Card card, boolean showFront);
    }

    /**
     * Moves one item by swapping neighbours, for example from 1 to 3: swap(1,2) then swap(2,3), so
     * the dragged card lands at 3 and the cards at 2 and 3 shift up to 1 and 2. Drags fire this
     * repeatedly, so each call covers one step of the drag.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(cards, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(cards, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMoveFinished(int fromPosition, int toPosition) {
        // Every card gets its index as its sort, so the saved order is the one on screen; the
        // listener then receives the whole list in its current order.
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setSort(i);
        }
        listener.onCardsReordered(cards);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Looks up the row's views once; bind then only changes their content and visibility.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        View secondOverlay;
        View overlay;
        ImageView cardImage;
        ImageView rotateButton;
        SwipeLayout swipeLayout;
        TextView nameText;
        TextView codeText;
        TextView noteText;
        ImageView photoButton;
        ImageView detailButton;
        ImageView editButton;
        ImageView removeButton;
        ImageView copyNameButton;
        LinearLayout bottomWrapper;
        ImageView shareButton;
        // Whether this row shows its card's front; each bind shows the front again.
        boolean showFront = true;

        public CardViewHolder(View itemView) {
            super(itemView);
            secondOverlay = itemView.findViewById(R.id.overlay2);
            overlay = itemView.findViewById(R.id.overlay);
            cardImage = (ImageView) itemView.findViewById(R.id.ivCardImage);
            rotateButton = (ImageView) itemView.findViewById(R.id.btnRotate);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeCard);
            nameText = (TextView) itemView.findViewById(R.id.tvCardName);
            codeText = (TextView) itemView.findViewById(R.id.tvCardCode);
            noteText = (TextView) itemView.findViewById(R.id.tvCardNote);
            photoButton = (ImageView) itemView.findViewById(R.id.btnCardImage);
            detailButton = (ImageView) itemView.findViewById(R.id.btnCardDetail);
            editButton = (ImageView) itemView.findViewById(R.id.btnCardEdit);
            removeButton = (ImageView) itemView.findViewById(R.id.btnCardRemove);
            copyNameButton = (ImageView) itemView.findViewById(R.id.btnCardnameCopy);
            bottomWrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            shareButton = (ImageView) itemView.findViewById(R.id.btnCardShare);
            // LayDown keeps the bottom wrapper still while the card surface moves over it.
            swipeLayout.setRightSwipeEnabled(false);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        }

        /**
         * Builds new StateListDrawables on every bind, one per button, because a drawable holds
         * its own pressed state and one instance shared by two views would share that state.
         */
        void bind(Card card) {
            StateListDrawable shareBackground = new StateListDrawable();
            // The pressed state must be added before WILD_CARD, because a StateListDrawable uses
            // the first state that matches and WILD_CARD matches every state.
            shareBackground.addState(new int[]{android.R.attr.state_pressed}, createIconBackground(Color.parseColor(theme.getBackground_title())));
            // Puts alpha 2f in front of the theme colour's hex digits, e.g. "#3F51B5" becomes
            // "#2f3F51B5", the same colour at about 18% opacity. This needs the theme colour in
            // "#RRGGBB" form: an "#AARRGGBB" value yields ten digits and parseColor throws
            // IllegalArgumentException.
            shareBackground.addState(StateSet.WILD_CARD, createIconBackground(Color.parseColor("#2f" + theme.getBackground_title().substring(1))));

            StateListDrawable copyBackground = new StateListDrawable();
            copyBackground.addState(new int[]{android.R.attr.state_pressed}, createIconBackground(Color.parseColor(theme.getBackground_title())));
            copyBackground.addState(StateSet.WILD_CARD, createIconBackground(Color.parseColor("#2f" + theme.getBackground_title().substring(1))));

            shareButton.setBackground(shareBackground);
            copyNameButton.setBackground(copyBackground);

            if (card.getName() != null && card.getName().length() > 0) {
                nameText.setText(card.getName());
                nameText.setVisibility(View.VISIBLE);
            } else {
                nameText.setVisibility(View.GONE);
            }

            ImageCard imageCard = GsonHelper.createGson().fromJson(card.getImageData(), ImageCard.class);
            // Rotate appears only when both sides have a photo. The photo button hidden here is
            // shown again below if either side has one, so it shows whenever the card has at least
            // one photo.
            if (imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() > 0
                    && imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() > 0) {
                rotateButton.setVisibility(View.VISIBLE);
            } else {
                rotateButton.setVisibility(View.GONE);
                photoButton.setVisibility(View.GONE);
            }

            // The front photo is preferred; the back is shown only when there is no front. A card
            // with no photo clears the picture a recycled row may still hold or be loading.
            showFront = true;
            if (imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() > 0) {
                photoButton.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageCard.getPhotoFront()).into(cardImage);
            } else if (imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() > 0) {
                photoButton.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageCard.getPhotoBehind()).into(cardImage);
            } else {
                // Clearing cancels any Glide load still running for the previous card this
                // recycled row showed, so a late image can't land on this row.
                Glide.with(context).clear(cardImage);
                cardImage.setImageDrawable(null);
            }

            CardData cardData = GsonHelper.createGson().fromJson(card.getData(), CardData.class);
            // The overlay and copy button appear when the card has any of name, note or code, and
            // are hidden only when all three are empty.
            if ((card.getName() != null && card.getName().length() > 0)
                    || (cardData.getNote() != null && cardData.getNote().length() > 0)
                    || (cardData.getCardCode() != null && cardData.getCardCode().length() > 0)) {
                copyNameButton.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
            } else {
                copyNameButton.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
            }


            if (cardData.getCardCode() != null && cardData.getCardCode().length() > 0) {  //card code
                codeText.setVisibility(View.VISIBLE);
                codeText.setText(cardData.getCardCode());
            } else {
                codeText.setVisibility(View.GONE);
            }

            if (cardData.getNote() != null && cardData.getNote().length() > 0) {    //note
                noteText.setText(cardData.getNote());
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }

            // showFront belongs to this row, so rotating one card leaves the other rows' sides
            // alone, and the share button passes the side this row shows.
            rotateButton.setOnClickListener(view -> {
                // Uses the imageCard captured at bind, so each tap swaps between this card's back
                // and front.
                if (showFront) {
                    Glide.with(context).load(imageCard.getPhotoBehind()).into(cardImage);
                    showFront = false;
                } else {
                    Glide.with(context).load(imageCard.getPhotoFront()).into(cardImage);
                    showFront = true;
                }
            });


            // Opens the photo viewer with this card's photos and the index to start at. With both
            // photos the list is front then back, and the index follows showFront (0 front, 1
            // back). With one photo the list holds only that photo and the index is 0. Each list
            // is built as an ArrayList, which the casts rely on.
            photoButton.setOnClickListener(view -> {
                if (imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() > 0
                        && imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() > 0) {
                    List<String> list = new ArrayList<>();
                    list.add(imageCard.getPhotoFront());
                    list.add(imageCard.getPhotoBehind());
                    if (showFront)
                        ViewPhotoActivity.start(context, 0, (ArrayList<String>) list);
                    else
                        ViewPhotoActivity.start(context, 1, (ArrayList<String>) list);
                } else if (imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() > 0) {
                    List<String> list = new ArrayList<>();
                    list.add(imageCard.getPhotoFront());
                    ViewPhotoActivity.start(context, 0, (ArrayList<String>) list);
                } else if (imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() > 0) {
                    List<String> list = new ArrayList<>();
                    list.add(imageCard.getPhotoBehind());
                    ViewPhotoActivity.start(context, 0, (ArrayList<String>) list);
                }
            });
        }
    }

}
