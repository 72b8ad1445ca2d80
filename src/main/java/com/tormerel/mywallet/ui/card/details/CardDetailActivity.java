/*
 * Shows one stored card: it reads the card named by the "card_id" extra from CardDB, fills the
 * name, code, note and date text views, and pages through its front and back photo URLs with a
 * CardImageAdapter and an indicator. loadCard keeps the card in a field that the edit and delete
 * buttons then use, and onActivityResult calls loadCard again when a RESULT_OK arrives for request
 * code 1. Deleting removes the database row first and, only if that succeeds, the current user's
 * photos in storage; it then posts EventReloadCard and finishes with RESULT_OK. A banner ad is
 * loaded at the end of onCreate unless cached flags or an active reward turn it off.
 */
package com.tormerel.mywallet.ui.card.details;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.IMac;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventReloadCard;
import com.tormerel.mywallet.helper.FirebaseStorageHelper;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CardData;
import com.tormerel.mywallet.model.ImageCard;
import com.tormerel.mywallet.model.Theme;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.card.AddCardActivity;
import com.tormerel.mywallet.views.NSCircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CardDetailActivity extends BaseActivity {

    /**
     * Opens the screen from a fragment so that the fragment's onActivityResult receives the
     * outcome under requestCode, such as RESULT_OK after a delete.
     */
    public static void start(Fragment fragment, String cardID, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CardDetailActivity.class);
        intent.putExtra("card_id", cardID);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen without asking for a result; in both start methods the "card_id" extra is
     * the key that loadCard looks the card up by.
     */
    public static void start(Context context, String cardID) {
        Intent intent = new Intent(context, CardDetailActivity.class);
        intent.putExtra("card_id", cardID);
        context.startActivity(intent);
    }

    private ImageView closeButton;
    private ImageView editButton;
    private ImageView deleteButton;
    private TextView imageCountText;
    private ViewPager imagePager;
    private TextView nameText;
    private TextView codeText;
    private NSCircleIndicator pageIndicator;
    CardImageAdapter imageAdapter;
    private TextView copyCodeButton;
    private TextView noteText;
    private TextView dateText;
    /**
     * The card loaded by loadCard; the edit and delete listeners read it when clicked, so it stays
     * null if loading failed.
     */
    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);

        imageCountText = (TextView) findViewById(R.id.textView7);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        editButton = (ImageView) findViewById(R.id.ivEdit);
        deleteButton = (ImageView) findViewById(R.id.ivDelete);
        copyCodeButton = (TextView) findViewById(R.id.btnCopyCode);
        nameText = (TextView) findViewById(R.id.tvCardName);
        codeText = (TextView) findViewById(R.id.tvCardCode);
        noteText = (TextView) findViewById(R.id.edtCardNote);
        dateText = (TextView) findViewById(R.id.tvCardDate);

        imagePager = (ViewPager) findViewById(R.id.viewPagerCard);
        pageIndicator = (NSCircleIndicator) findViewById(R.id.indicator);

        // Indicator dots take the current theme's selected and normal tab colors, which must be
        // strings that Color.parseColor accepts.
        Theme theme = getThemeCurrent();
        pageIndicator.configureIndicatorColor(Color.WHITE, Color.WHITE, Color.WHITE, 0, 0, Color.parseColor(theme.getBg_color_tab_selected()),
                Color.parseColor(theme.getBg_color_tab_normal()));

        imageAdapter = new CardImageAdapter(this);
        imagePager.setAdapter(imageAdapter);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The position label is written only when there are two or more pages; on the
                // second of two photos it reads the image label followed by "(2/2)".
                if (imageAdapter.getCount() > 1) {
                    imageCountText.setText(Html.fromHtml(getString(R.string.lb_card_image)
                            + " <font color=\"#38A4F1\">(" + (position + 1) + "/" + imageAdapter.getCount() + ") </font>"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Runs after the adapter is attached to the pager, because loadCard hands the URLs to
        // imageAdapter and binds the indicator to the pager.
        loadCard();

        closeButton.setOnClickListener(v -> {
            finish();
        });

        editButton.setOnClickListener(v -> {
            // Sends the card as Gson JSON along with its compartment; onActivityResult reloads
            // this screen when a RESULT_OK comes back for request code 1.
            AddCardActivity.startFromActivity(this, GsonHelper.createGson().toJson(card), 1, card.getCompartmentID());
        });

        deleteButton.setOnClickListener(v -> {
            try {
                // The database delete runs only after the user confirms; the negative button
                // closes the dialog with no change.
                new MaterialDialog.Builder(this).title(R.string.title_delete).content(R.string.des_delete_card).positiveText(R.string.dialog_service_OK).onPositive((dialog, which) -> {
                    boolean deleted;
                    CardDB cardDB = CardDB.getInstance();
                    deleted = cardDB.delete(card);
                    // A failed database delete leaves the storage files, the event and the
                    // activity untouched.
                    if (deleted) {
                        try {
                            // Delete image
                            ImageCard imageCard = GsonHelper.createGson().fromJson(card.getImageData(), ImageCard.class);
                            if(imageCard != null) {
                                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                if(currentUser != null) {
                                    // Only photo URLs that contain the value of currentUser.getUid()
                                    // are deleted from storage. Any other URL is left untouched.
                                    if(imageCard.getPhotoFront() != null && imageCard.getPhotoFront().contains(currentUser.getUid())) {
                                        // The last path segment of the URL, as decoded by Uri, is
                                        // passed as the storage file name to delete.
                                        String name = Uri.parse(imageCard.getPhotoFront()).getLastPathSegment();
                                        FirebaseStorageHelper.getInstance().deleteFile(name);
                                    }
                                    if(imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().contains(currentUser.getUid())) {
                                        String name = Uri.parse(imageCard.getPhotoBehind()).getLastPathSegment();
                                        FirebaseStorageHelper.getInstance().deleteFile(name);
                                    }
                                }
                            }

                            // These run only if reading the image data and the storage deletes
                            // threw nothing, since they share one try; listeners of
                            // EventReloadCard and a caller waiting on the result both learn of the
                            // delete.
                            EventBus.getDefault().post(new EventReloadCard());
                            setResult(Activity.RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).negativeText(R.string.dialog_service_cancel).onNegative((dialog, which) -> { }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        copyCodeButton.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the text on screen, so when the card has no code the card_detail_empty
            // placeholder is what reaches the clipboard.
            ClipData clip = ClipData.newPlainText("Card Code", codeText.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.toast_copy_card_code, Toast.LENGTH_SHORT).show();
        });

        loadAds();
    }

    /**
     * Kept in a field so that the AdListener can make the banner visible once an ad has loaded.
     */
    private AdView adView;

    /**
     * Reads the card, fills the views and feeds the photo pager; every step sits inside one try,
     * so an empty query result throws at get(0), the catch prints it and the views keep their
     * previous content.
     */
    private void loadCard() {
        try {
            CardDB db = CardDB.getInstance();
            String cardID = getIntent().getStringExtra("card_id");

            // Quotes are doubled so the id cannot break out of the SQL literal
            List<Card> cards = db.getAll("select * from Card where CardID ='" + String.valueOf(cardID).replace("'", "''") + "'");
            card = cards.get(0);

            // An empty name, code or note is shown as the card_detail_empty text instead of a
            // blank field.
            if (card.getName().length() == 0) {
                nameText.setText(R.string.card_detail_empty);
            } else {
                nameText.setText(card.getName());
            }

            // The code, note and date come from the JSON in card.getData(), parsed into CardData.
            CardData cardData = GsonHelper.createGson().fromJson(card.getData(), CardData.class);

            if (cardData.getCardCode().length() == 0) {
                codeText.setText(R.string.card_detail_empty);
            } else {
                codeText.setText(cardData.getCardCode());
            }

            if (cardData.getNote().length() == 0) {
                noteText.setText(R.string.card_detail_empty);
            } else {
                noteText.setText(cardData.getNote());
            }

            // The front photo is added first and the back second, so page 0 is the front whenever
            // the front is present.
            List<String> urls = new ArrayList<>();
            ImageCard imageCard = GsonHelper.createGson().fromJson(card.getImageData(), ImageCard.class);
            if (imageCard.getPhotoFront() != null) {
                urls.add(imageCard.getPhotoFront());
            }
            if (imageCard.getPhotoBehind() != null) {
                urls.add(imageCard.getPhotoBehind());
            }

            // The label is hidden only when both photos are null, and shown again on a reload
            // that finds one. Empty strings still count as present and each makes a page.
            if (imageCard.getPhotoFront() == null && imageCard.getPhotoBehind() == null) {
                imageCountText.setVisibility(View.GONE);
            } else {
                imageCountText.setVisibility(View.VISIBLE);
            }

            try {
                // The initial "(1/2)" appears only when both URLs are non-empty; if one is an
                // empty string the pager still has two pages, but the label starts without a count
                // until a page is selected.
                if ((imageCard.getPhotoFront() != null && imageCard.getPhotoFront().length() > 0)
                        && (imageCard.getPhotoBehind() != null && imageCard.getPhotoBehind().length() > 0)) {
                    imageCountText.setText(Html.fromHtml(getString(R.string.lb_card_image)
                            + " <font color=\"#38A4F1\">(1/2) </font>"));
                } else {
                    imageCountText.setText(getString(R.string.lb_card_image));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            dateText.setText(com.tormerel.mywallet.db2.DateUtils.formatDate(cardData.getDate(), "yyyy-MM-dd"));

            imageAdapter.setPhotoUrls(urls);
            pageIndicator.setViewPager(imagePager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the screen as it is.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadCard();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Decides whether to show the banner: "ISREMOVEAD" is checked first and "IsBilling1" only when
     * it is false, so either flag being true suppresses ads.
     */
    private void loadAds() {
        try {
            // Ads are shown only when they were not removed or bought away and no reward is active
            boolean isRemoveAds = CacheBase.getInstance().getBoolean("ISREMOVEAD", false);
            if (isRemoveAds) {
                isRemoveAds = true;
            } else {
                isRemoveAds = CacheBase.getInstance().getBoolean("IsBilling1", false);
            }

            if (!isRemoveAds && !IMac.isRewarding()) {
                adView = (AdView) findViewById(R.id.adView);
                // The banner is made visible only from onAdLoaded; nothing here changes it when a
                // load fails.
                if (adView != null) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("24622CD4AFCBD0377AD9E75088EEB751")
                            .addTestDevice("D619CA0329AE25D654BF12A0B8F5975D")
                            .build();

                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
