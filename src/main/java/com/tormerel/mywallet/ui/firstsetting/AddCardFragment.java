/*
 * Ends the first-setting flow by showing the stored cards in a scaled carousel, letting the user
 * add a card through AddCardActivity, and on next marking setup as done and restarting
 * MainActivity in a fresh task. Cards are read from CardDB when the view is created and again
 * whenever AddCardActivity returns RESULT_OK, so the request code passed at launch and the one
 * checked in onActivityResult must stay the same.
 */
package com.tormerel.mywallet.ui.firstsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.ui.card.AddCardActivity;
import com.tormerel.mywallet.ui.main.overview.CardAdapter;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.List;

public class AddCardFragment extends Fragment implements CardAdapter.CardActionListener {
    private Group addCardGroup;
    private DiscreteScrollView cardsView;
    private ImageView addCardIcon;

    /**
     * Created in onViewCreated and reused by loadCards, so loadCards must not run before the view
     * exists.
     */
    private CardAdapter cardAdapter;

    private TextView nextButton;

    public AddCardFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_setting_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addCardGroup = (Group) view.findViewById(R.id.gpAddCard);
        cardsView = (DiscreteScrollView) view.findViewById(R.id.rcvCards);
        addCardIcon = (ImageView) view.findViewById(R.id.ivAddCard);
        nextButton = (TextView) view.findViewById(R.id.tvNext);

        cardAdapter = new CardAdapter(getContext(), this);
        cardAdapter.setHideActions(true);
        cardAdapter.setSelectMode(true);

        cardsView.setAdapter(cardAdapter);
        view.findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores Setting_FIRT as true and passes the Firstttt extra, the same pair
                // ThemeSettingFragment uses when only the theme is set, so both paths leave setup
                // in the same state.
                CacheBase.getInstance().putBoolean("Setting_FIRT", true);
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("Firstttt", true);
                // NEW_TASK with CLEAR_TASK drops the existing task, and finish() also closes the
                // host activity, so back does not return into setup.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AddCardFragment.this.startActivity(intent);
                AddCardFragment.this.getActivity().finish();
            }
        });

        addCardIcon.setOnClickListener(vClick -> {
            // Request code 1 is the value onActivityResult checks; the string is the same
            // compartment ID that FirstSettingActivityFragment names with default_part_card.
            AddCardActivity.startForResultFromFragment(this, 1, "6e177e3c-689a-11e8-adc0-fa7ae01bbebc");
        });

        // The centered card stays at full size while neighbours shrink toward 85%, scaled around
        // their own centre.
        cardsView.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(1f).setMinScale(0.85f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        loadCards();
    }

    private void loadCards() {
        // Reads every Card row with no filter, and setCards replaces the adapter's whole list
        // rather than appending.
        List<Card> cards = CardDB.getInstance().getAll("Select * from [Card]");
        cardAdapter.setCards(cards);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled add, or any other request code, leaves the shown list as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                loadCards();
            }
        }
    }

    @Override
    public void onCardOpen(Card card) {

    }

    @Override
    public void onCardShare(Card card, boolean showFront) {

    }

    @Override
    public void onCardRotate(Card card) {

    }

    @Override
    public void onCardEdit(Card card) {

    }

    @Override
    public void onCardRemove(Card card) {

    }

    @Override
    public void onCardCopy(Card card) {

    }
}
