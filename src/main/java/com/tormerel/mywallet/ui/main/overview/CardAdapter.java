/*
 * Shows wallet cards in a RecyclerView, each row with a swipe layout and buttons for detail, edit,
 * remove, copy and share that report back through CardActionListener. The theme is read once from
 * cached JSON in the constructor and tints the copy and share swatches on every bind. setCards
 * replaces the list and rebinds all rows, while setSelectMode and setHideActions only change how
 * rows are bound next. Each bind parses the card's image and data JSON, and each ViewHolder keeps
 * its own flag for which photo side is showing.
 */
package com.tormerel.mywallet.ui.main.overview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.helper.DensityUtils;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CardData;
import com.tormerel.mywallet.model.ImageCard;
import com.tormerel.mywallet.model.Theme;
import com.tormerel.mywallet.ui.card.ViewPhotoActivity;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
    private static final String TAG = "a";
    private Context context;
    private List<Card> cards;
    private Theme theme;
    private boolean selectMode = false;
    private CardActionListener listener;
    private boolean hideActions = false;
    /**
     * The theme is read from CacheBase key "theme_current" only here, so later theme changes do
     * not reach this adapter; bind calls getBackground_title() on it and relies on it being
     * non-null.
     */
    public CardAdapter(Context context, CardActionListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        cards = new ArrayList<>();
        theme = GsonHelper.createGson().fromJson(CacheBase.getInstance().getString("theme_current"),Theme.class);
    }
    /**
     * Builds a filled shape 35 dp square with a 20 dp corner radius, converted to pixels for the
     * current screen density, used as the button background in each state.
     */
    public GradientDrawable createSwatch(int color) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(color);
        swatch.setSize(
                (int) DensityUtils.dpToPx(35.0f, context),
                (int) DensityUtils.dpToPx(35.0f, context));
        swatch.setCornerRadius(DensityUtils.dpToPx(20.0f, context));
        return swatch;
    }
    /**
     * Read only in bind, so rows already on screen keep their share and copy buttons until they
     * are rebound.
     */
    public void setHideActions(boolean hideActions){
        this.hideActions = hideActions;
    }
    /**
     * The given list is kept as is and must not be null, since getItemCount calls size() on it;
     * notifyDataSetChanged rebinds every visible row.
     */
    public void setCards(List<Card> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    /**
     * No notify call is made, so rows already bound keep their old swipe and click behaviour until
     * they are rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the layout params from
        // item_card_overview while leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_card_overview, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        // card is final so the listeners below capture the card bound now; every listener is set
        // again on each bind, replacing those left from the row's previous card.
        final Card card = cards.get(position);
        holder.bind(card);
        // In select mode swiping is off and tapping the row opens the card; otherwise a tap
        // toggles the swipe layout between closed and open.
        if (selectMode) {
            holder.swipeLayout.setSwipeEnabled(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardOpen(card);
                }
            });
        } else {
            holder.swipeLayout.setSwipeEnabled(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any status other than Open, including Middle while dragging, opens the row.
                    if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        holder.swipeLayout.close();
                    } else {
                        holder.swipeLayout.open(SwipeLayout.DragEdge.Right);
                    }
                }
            });
        }
        holder.detailButton.setOnClickListener(v -> listener.onCardOpen(card));
        holder.editButton.setOnClickListener(v -> listener.onCardEdit(card));
        holder.removeButton.setOnClickListener(v -> listener.onCardRemove(card));
        holder.copyNameButton.setOnClickListener(v -> listener.onCardCopy(card));
        // showFront is read at click time, so the share callback sees any rotate taps made since
        // bind.
        holder.shareButton.setOnClickListener(v -> listener.onCardShare(card, holder.showFront));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * An inner class rather than static, so bind can read the adapter's theme, context and
     * hideActions.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        View overlaySecond;
        View overlay;
        ImageView cardImage;
        ImageView rotateButton;
        SwipeLayout swipeLayout;
        TextView nameText;
        TextView codeText;
        TextView noteText;
        ImageView imageButton;
        ImageView detailButton;
        ImageView editButton;
        ImageView removeButton;
        ImageView copyNameButton;
        LinearLayout bottomWrapper;
        ImageView shareButton;
        /**
         * One flag for each row: its rotate button reads and flips it, the long press picks the
         * start index from it, and the share button passes its current value. Each bind shows the
         * front again.
         */
        boolean showFront = true;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            overlaySecond = itemView.findViewById(R.id.overlay2);
            overlay = itemView.findViewById(R.id.overlay);
            cardImage = itemView.findViewById(R.id.ivCardImage);
            rotateButton = itemView.findViewById(R.id.btnRotate);
            swipeLayout = itemView.findViewById(R.id.swipeCard);
            nameText = itemView.findViewById(R.id.tvCardName);
            codeText = itemView.findViewById(R.id.tvCardCode);
            noteText = itemView.findViewById(R.id.tvCardNote);
            imageButton = itemView.findViewById(R.id.btnCardImage);
            detailButton = itemView.findViewById(R.id.btnCardDetail);
            editButton = itemView.findViewById(R.id.btnCardEdit);
            removeButton = itemView.findViewById(R.id.btnCardRemove);
            copyNameButton = itemView.findViewById(R.id.btnCardnameCopy);
            bottomWrapper = itemView.findViewById(R.id.bottom_wrapper);
            shareButton = itemView.findViewById(R.id.btnCardShare);
            // Both settings are made once per holder; bind never changes them.
            swipeLayout.setRightSwipeEnabled(false);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        }

        void bind(Card card) {
            // pressed: theme title colour; otherwise the same colour with alpha 0x2f
            StateListDrawable shareBackground = new StateListDrawable();
            shareBackground.addState(new int[]{android.R.attr.state_pressed}, createSwatch(Color.parseColor(theme.getBackground_title())));
            // substring(1) drops the leading '#', so a title colour "#1E88E5" becomes "#2f1E88E5";
            // this needs a six-digit #RRGGBB value, since an eight-digit one would give ten digits
            // that Color.parseColor rejects.
            shareBackground.addState(StateSet.WILD_CARD, createSwatch(Color.parseColor("#2f" + theme.getBackground_title().substring(1))));

            // A separate drawable is built for the copy button because a StateListDrawable holds
            // its state for one view at a time.
            StateListDrawable copyBackground = new StateListDrawable();
            copyBackground.addState(new int[]{android.R.attr.state_pressed}, createSwatch(Color.parseColor(theme.getBackground_title())));
            copyBackground.addState(StateSet.WILD_CARD, createSwatch(Color.parseColor("#2f" + theme.getBackground_title().substring(1))));


            shareButton.setBackground(shareBackground);
            copyNameButton.setBackground(copyBackground);
            // The name shows only when non-empty; the same test also feeds the copy and overlay
            // decision below.
            if(card.getName() != null && card.getName().length() >0){
                nameText.setText(card.getName());
                nameText.setVisibility(View.VISIBLE);
            }else{
                nameText.setVisibility(View.GONE);
            }
            // Parsed once per bind and captured by the rotate and long-press listeners, so both
            // act on this card's photos.
            ImageCard imageCard = GsonHelper.createGson().fromJson(card.getImageData(), ImageCard.class);
            // The rotate button appears only when both sides have a photo, since only then is
            // there another side to flip to.
            if(imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() >0 && imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() >0){
                rotateButton.setVisibility(View.VISIBLE);
            }else{
                rotateButton.setVisibility(View.GONE);
            }

            // The front photo is preferred; the back is used only when there is no front. A card
            // with no photo clears the picture a recycled row may still hold or be loading.
            showFront = true;
            if(imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() >0 ){
                Glide.with(context).load(imageCard.getPhotoFront()).into(cardImage);
            }else if(imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() >0){
                Glide.with(context).load(imageCard.getPhotoBehind()).into(cardImage);
            }else{
                Glide.with(context).clear(cardImage);
                cardImage.setImageDrawable(null);
            }
            CardData data = GsonHelper.createGson().fromJson(card.getData(), CardData.class);
            // Copy button and overlay appear when any of name, note or code is non-empty, so a
            // card with only a code still shows them.
            if((card.getName() != null && card.getName().length() >0) || (data.getNote() !=null && data.getNote().length() >0) || (data.getCardCode() !=null && data.getCardCode().length() >0)){
                copyNameButton.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
            }else{
                copyNameButton.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
            }
            if(data.getCardCode() !=null && data.getCardCode().length() >0){
                codeText.setVisibility(View.VISIBLE);
                codeText.setText(data.getCardCode());
            }else{
                codeText.setVisibility(View.GONE);
            }
            if(data.getNote() !=null && data.getNote().length() >0){
                noteText.setText(data.getNote());
                noteText.setVisibility(View.VISIBLE);
            }else{
                noteText.setVisibility(View.GONE);
            }
            // Runs after the checks above so it overrides them: with hideActions the copy button
            // stays hidden even when the card has text.
            if(hideActions){
                shareButton.setVisibility(View.GONE);
                copyNameButton.setVisibility(View.GONE);
            }
            // Loads the opposite side from the one showFront names, then flips this row's flag.
            rotateButton.setOnClickListener(view -> {
                if(showFront){
                    Glide.with(context).load(imageCard.getPhotoBehind()).into(cardImage);
                    showFront = false;
                }else{
                    Glide.with(context).load(imageCard.getPhotoFront()).into(cardImage);
                    showFront = true;
                }
            });
            // Opens ViewPhotoActivity: with both photos the list is [front, back] and the start
            // index is 0 if showFront is true, else 1; with one photo the list holds only that
            // photo at index 0. Returning true consumes the press even when the card has no photo
            // and nothing opens.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() >0 && imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() >0){
                        List<String> list = new ArrayList<>();
                        list.add(imageCard.getPhotoFront());
                        list.add(imageCard.getPhotoBehind());
                        if(showFront){
                            ViewPhotoActivity.start(context,0,(ArrayList) list);
                        }else{
                            ViewPhotoActivity.start(context,1,(ArrayList) list);
                        }

                    }else if(imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() >0 ){
                        List<String> list = new ArrayList<>();
                        list.add(imageCard.getPhotoFront());
                        ViewPhotoActivity.start(context,0,(ArrayList) list);

                    }else if(imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() >0){
                        List<String> list = new ArrayList<>();
                        list.add(imageCard.getPhotoBehind());
                        ViewPhotoActivity.start(context,0,(ArrayList) list);

                    }
                    return true;
                }
            });
        }
    }

    /**
     * Implemented by the owner; each callback receives the card of the row that was acted on, and
     * share also receives which side was showing.
     */
    public interface CardActionListener {
        void onCardOpen(Card card);
        void onCardShare(Card card, boolean showFront);
        void onCardRotate(Card card);
        void onCardEdit(Card card);
        void onCardRemove(Card card);
        void onCardCopy(Card card);
    }
}
