/*
 * Builds shareable forms of a wallet card: it copies the name, note and code text to the
 * clipboard, or sends either that text or one card photo through the system share chooser. Both
 * public methods first parse the card's JSON fields with Gson: the image data into ImageCard and
 * the card data into CardData. share chooses between text and image. When both exist, a dialog
 * lets the user pick; otherwise it goes straight to one path. The image path loads a bitmap with
 * Glide, writes it as a PNG under the app's external pictures directory and shares it through a
 * FileProvider content Uri.
 */
package com.tormerel.mywallet.ui.card;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CardData;
import com.tormerel.mywallet.model.ImageCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CardShare {

    /**
     * Joins the non-null name, note and card code, each followed by a newline, into one plain-text
     * clip and confirms it with a toast. For example, name "Gym", a null note and code "1234" give
     * "Gym\n1234\n". Only null is checked, so an empty string still adds a lone newline.
     */
    public static void copyToClipboard(Context context, Card currentCard) {
        ImageCard imageCard = GsonHelper.createGson().fromJson(currentCard.getImageData(),
                ImageCard.class);

        // Gson returns null for a null or empty JSON string, so the getNote and getCardCode calls
        // below rely on getData holding a JSON object.
        CardData cardData = GsonHelper.createGson().fromJson(currentCard.getData(),
                CardData.class);

        StringBuilder shareText = new StringBuilder();
        if (currentCard.getName() != null) {
            shareText.append(currentCard.getName());
            shareText.append("\n");
        }

        if (cardData.getNote() != null) {
            shareText.append(cardData.getNote());
            shareText.append("\n");
        }

        if (cardData.getCardCode() != null) {
            shareText.append(cardData.getCardCode());
            shareText.append("\n");
        }

        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(context.CLIPBOARD_SERVICE);
        // "Card data" is only the clip's label; the copied content is the built text.
        ClipData clip = ClipData.newPlainText("Card data", shareText.toString());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, R.string.toast_copy_card_code, Toast.LENGTH_SHORT).show();
    }

    /**
     * Text counts as present when any of name, note or code is non-empty, and an image counts when
     * either photo is set. With both present, a dialog asks which to share. With text present, the
     * second branch holds whenever the first did not, because then at least one photo is null.
     * Every other case goes to shareImages. For example, name "Gym" with no photos shares text,
     * and no text with only a back photo shares the back image.
     */
    public static void share(Context context, Card currentCard, boolean showFront) {
        ImageCard imageCard = GsonHelper.createGson().fromJson(currentCard.getImageData(),
                ImageCard.class);

        CardData cardData = GsonHelper.createGson().fromJson(currentCard.getData(),
                CardData.class);

        // Both text and photo
        if ((currentCard.getName() != null && currentCard.getName().length() > 0
                || cardData.getNote() != null && cardData.getNote().length() > 0
                || cardData.getCardCode() != null && cardData.getCardCode().length() > 0)
                && (imageCard.getPhotoFront() != null || imageCard.getPhotoBehind() != null)) {
            // Dialog position 0 shares the text; any other position shares an image. The labels
            // come from items_option_share, so their order must match this switch.
            new MaterialDialog.Builder(context)
                    .title(null)
                    .items(R.array.items_option_share)
                    .itemsCallback((dialog, itemView, position, text) -> {
                        switch (position) {
                            case 0:
                                shareText(context, currentCard, cardData);
                                break;

                            default:
                                shareImages(context, imageCard, showFront);
                                break;
                        }
                    }).show();

            // Only text
        } else if ((currentCard.getName() != null && currentCard.getName().length() > 0
                || cardData.getNote() != null && cardData.getNote().length() > 0
                || cardData.getCardCode() != null && cardData.getCardCode().length() > 0)
                && (imageCard.getPhotoFront() == null || imageCard.getPhotoBehind() == null)) {
            shareText(context, currentCard, cardData);

            // Only image
        } else {
            // Reached when no field has text. If neither photo is set either, shareImages starts
            // no load and nothing happens.
            shareImages(context, imageCard, showFront);
        }
    }

    /**
     * Builds the same newline-joined text as copyToClipboard and sends it as an ACTION_SEND
     * text/plain intent, wrapped in a chooser titled card_share_title.
     */
    private static void shareText(Context context, Card currentCard, CardData cardData) {
        StringBuilder shareText = new StringBuilder();
        if (currentCard.getName() != null) {
            shareText.append(currentCard.getName());
            shareText.append("\n");
        }

        if (cardData.getNote() != null) {
            shareText.append(cardData.getNote());
            shareText.append("\n");
        }

        if (cardData.getCardCode() != null) {
            shareText.append(cardData.getCardCode());
            shareText.append("\n");
        }

        String text = shareText.toString();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent,
                context.getResources().getString(R.string.card_share_title)));
    }

    /**
     * Shares one image only: the front when it is set and showFront is true, otherwise the
     * back if set. Otherwise nothing happens. The bitmap is loaded by Glide, written to a file and
     * shared by content Uri.
     */
    private static void shareImages(Context context, ImageCard imageCard, boolean showFront) {
        // One request at most is made, so both sides can hand their bitmap to the same target.
        SimpleTarget<Bitmap> share = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // saveBitmap returns null on an IOException; then an error toast shows and
                // nothing is shared.
                Uri screenshotUri = saveBitmap(resource, context);
                if (screenshotUri == null) {
                    Toast.makeText(context, R.string.error_unknow, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/png");
                context.startActivity(Intent.createChooser(sharingIntent,
                        context.getResources().getText(R.string.card_share_title)));
            }
        };
        // If showFront is false, the back is used even when a front exists. If showFront is true
        // but there is no front, it falls back to the back. If neither photo is set, no request is
        // made.
        if (imageCard.getPhotoFront() != null && showFront) {
            // The stored photo string is parsed as a Uri, and Glide delivers the decoded bitmap to
            // onResourceReady asynchronously.
            Glide.with(context).asBitmap().load(Uri.parse(imageCard.getPhotoFront())).into(share);

        } else if (imageCard.getPhotoBehind() != null) {
            Glide.with(context).asBitmap().load(Uri.parse(imageCard.getPhotoBehind())).into(share);
        }
    }

    /**
     * Each call writes a new file whose name carries the current time, such as
     * share_image_<millis>.png, in the app's external Pictures directory. It then returns a
     * content Uri for that file, or null if opening the stream throws an IOException. PNG is
     * lossless, so the quality value 90 is ignored by compress.
     */
    private static Uri saveBitmap(Bitmap image, Context context) {
        Uri screenshotUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority must match a FileProvider declared for the app whose paths include
            // this directory. Otherwise getUriForFile throws IllegalArgumentException, which this
            // catch does not handle.
            screenshotUri = FileProvider.getUriForFile(context,
                    "com.tormerel.mywallet.android.fileprovider", file);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return screenshotUri;
    }
}
