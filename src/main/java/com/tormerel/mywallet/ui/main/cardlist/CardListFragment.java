/*
 * Shows the cards of one compartment, whose ID comes from the CompartmentID argument, in a list
 * that can be reordered by touch, and turns the adapter's actions into screens, dialogs and
 * database writes. Adding, editing and viewing a card all use request code 1, and a RESULT_OK
 * return under that code reloads the list from the database. A reordered list is written back
 * through onCardsReordered. The host activity, captured in onAttach, supplies the theme colors for
 * the add button.
 */
package com.tormerel.mywallet.ui.main.cardlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.helper.FirebaseStorageHelper;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.ImageCard;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.card.AddCardActivity;
import com.tormerel.mywallet.ui.card.details.CardDetailActivity;
import com.tormerel.mywallet.ui.card.CardShare;
import com.tormerel.mywallet.ui.transaction.mangerpart.ItemTouchCallback;

import java.util.List;

public class CardListFragment extends Fragment implements CardAdapter.OnCardActionListener {

    private CardAdapter cardAdapter;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private TextView emptyView;
    private String compartmentId;
    /**
     * Set only when the host is a BaseActivity; otherwise it stays null and the add button keeps
     * its layout colors.
     */
    private BaseActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rcvCard);
        addButton = view.findViewById(R.id.fab);
        emptyView = view.findViewById(R.id.tvEmpty);
        // CompartmentPagerAdapter sets this bundle when it creates the fragment; an instance
        // created without arguments would fail here.
        compartmentId = getArguments().getString("CompartmentID");

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCardActivity.startForResultFromFragment(CardListFragment.this, 1, compartmentId);
            }
        });

        // onAttach runs before onViewCreated, so hostActivity is already known. Both theme strings
        // must be in a format Color.parseColor accepts.
        if(hostActivity != null){
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(hostActivity.getThemeCurrent().getBackground_title())));
            ViewCommon.changeColorIcon(addButton, Color.parseColor(hostActivity.getThemeCurrent().getText_color_title()));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cardAdapter = new CardAdapter(getContext(), this);
        recyclerView.setAdapter(cardAdapter);
        ItemTouchCallback callback = new ItemTouchCallback(cardAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        loadCards();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof BaseActivity){
            hostActivity = (BaseActivity) context;
        }
    }

    private void loadCards() {
        // quotes are doubled so the id cannot break out of the SQL literal
        String safeCompartmentId = compartmentId == null ? null : compartmentId.replace("'", "''");
        // Cards come back sorted by their Sort column, which sets the order the list shows.
        List<Card> cards = CardDB.getInstance().getAll("Select * from [Card] WHERE CompartmentID = '" + safeCompartmentId + "' ORDER BY Sort");
        cardAdapter.setCards(cards);
        // Only an empty list shows the empty message; a null result hides it, the same as a
        // non-empty list.
        if(cards != null && cards.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add, edit and detail share request code 1, so any of them returning RESULT_OK triggers a
        // reload, while a cancelled screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            loadCards();
        }
    }

    @Override
    public void onCardDetail(Card card) {
        CardDetailActivity.start(this, card.getCardID(), 1);
    }

    @Override
    public void onCardEdit(Card card) {
        // The editor receives the card as a JSON string, with the compartment ID passed alongside.
        String cardGson = GsonHelper.createGson().toJson(card);
        AddCardActivity.startWithDataFromFragment(this, cardGson, 1, compartmentId);
    }

    /**
     * Asks for confirmation first. Stored photos are removed only after the database delete
     * succeeds, and only when their URL contains firebaseUser.getUid(). With no signed-in user, photos
     * are left untouched.
     */
    @Override
    public void onCardRemove(Card card) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.title_delete)
                .content(R.string.des_delete_card)
                .positiveColorRes(R.color.red)
                .positiveText(R.string.dialog_service_OK)
                .onPositive((dialog, which) -> {
                    // If the delete fails, nothing is reloaded and the card stays listed.
                    if(CardDB.getInstance().delete(card)){
                        try{
                            // If parsing or a file delete throws, the exception is logged and the
                            // list is still reloaded, so the removed card leaves the screen.
                            ImageCard imageCard = GsonHelper.createGson().fromJson(card.getImageData(), ImageCard.class);
                            if(imageCard != null){
                                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                if(firebaseUser != null){
                                    // Only the URL's last path segment is passed to deleteFile,
                                    // not the whole URL.
                                    if(imageCard.getPhotoFront() != null && imageCard.getPhotoFront().contains(firebaseUser.getUid())){
                                        FirebaseStorageHelper.getInstance().deleteFile(Uri.parse(imageCard.getPhotoFront()).getLastPathSegment());
                                    }
                                    if(imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().contains(firebaseUser.getUid())){
                                        FirebaseStorageHelper.getInstance().deleteFile(Uri.parse(imageCard.getPhotoBehind()).getLastPathSegment());
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        loadCards();

                    }
                })
                .negativeText(R.string.dialog_service_cancel)
                .onNegative((dialog, which) -> {
                })
                .show();
    }

    @Override
    public void onCardShare(Card card, boolean showFront) {
        CardShare.share(getContext(), card, showFront);
    }

    @Override
    public void onCardCopyName(Card card) {
        CardShare.copyToClipboard(getContext(), card);
    }

    @Override
    public void onCardsReordered(List<Card> cards) {
        // The whole reordered list is written back through insert, not only the cards that moved.
        CardDB.getInstance().insert(cards);
    }


}
