/*
 * Drives the card screens end to end under Robolectric: the card tab of a compartment, the add and
 * edit form, the QR scanner, the detail screen, the swipe menu of the list rows and the card row
 * of the overview. Helpers open the tab in a bare BaseActivity and reach rows through a laid-out
 * RecyclerView. They answer the form's activity requests as the album, uCrop or the scanner would,
 * and they tap dialog buttons. Cards are seeded straight through CardDB with the JSON the add
 * screen writes, and saved cards are read back sorted by name. Photo upload and removal are
 * checked as files under the app's files directory, keyed by the signed-in user's ID. Tests marked
 * NATIVE use real pixels, so the scanner and Glide can decode images.
 */
package com.tormerel.mywallet.ui.card;

import static com.tormerel.mywallet.TestState.laidOut;
import static com.tormerel.mywallet.TestState.returnResult;
import static com.tormerel.mywallet.TestState.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.SwipeLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.tormerel.mywallet.App;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventReloadCard;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CardData;
import com.tormerel.mywallet.model.ImageCard;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.card.details.CardDetailActivity;
import com.tormerel.mywallet.ui.main.cardlist.CardAdapter;
import com.tormerel.mywallet.ui.main.cardlist.CardListFragment;
import com.tormerel.mywallet.ui.main.overview.OverviewFragment;
import com.tormerel.mywallet.ui.transaction.mangerpart.ItemTouchCallback;
import com.yalantis.ucrop.UCrop;

import net.glxn.qrgen.android.QRCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    /**
     * Compartment used by every seeded card, the add form and the card tab.
     */
    private static final String CARDS = "6e177e3c-689a-11e8-adc0-fa7ae01bbebc";

    @Rule
    public TestState state = new TestState();

    /**
     * Set by openCardTab and read by the list helpers, so the tab must be open first; calling it
     * again swaps in a fresh host and fragment, which the drag test uses as a restart.
     */
    private BaseActivity host;
    private View tab;

    /** The card tab of a compartment, as CompartmentPagerAdapter builds it. */
    private void openCardTab() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CardListFragment fragment = new CardListFragment();
        Bundle data = new Bundle();
        data.putString("CompartmentID", CARDS);
        fragment.setArguments(data);
        // commitNow attaches the fragment at once, so getView below already returns its layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        tab = fragment.getView();
    }

    private RecyclerView list() {
        // Looked up and laid out on each call, so the rows reflect the adapter's latest data.
        return laidOut((RecyclerView) tab.findViewById(R.id.rcvCard));
    }

    private View item(int position) {
        // A position with no laid-out view holder gives null here, and the call then fails.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String nameAt(int position) {
        return ((TextView) item(position).findViewById(R.id.tvCardName)).getText().toString();
    }

    /** Answers the activity's last request for a result, as the screen it opened would. */
    private ShadowActivity.IntentForResult answer(Activity from, int resultCode, Intent data) {
        // Taking the request removes it, so successive calls answer the form's requests in the
        // order it made them.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, resultCode, data);
        // Lets the work that the result posts to the main thread finish before the caller checks
        // the screen.
        ShadowLooper.idleMainLooper();
        return request;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Taps a button of the dialog on screen (a custom view's button, or the positive action). */
    private static void tapInDialog(int id) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // 0 is taken as the positive action, so it can never name a custom button.
        if (id == 0) {
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            dialog.getCustomView().findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static File picture(String name) throws Exception {
        // Written to the cache directory; a second call with the same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        return file;
    }

    /**
     * Picks a picture in the album for the add screen, and crops it as uCrop would (it writes the
     * crop where it was asked to). Returns the cropped file.
     */
    private File pickFromAlbum(AddCardActivity add, int button) throws Exception {
        add.findViewById(button).performClick();
        // Peeked, not taken, so answer() below consumes this same request.
        ShadowActivity.IntentForResult album = shadowOf(add).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        answer(add, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("album.png"))));

        ShadowActivity.IntentForResult crop = shadowOf(add).peekNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        // No crop activity runs, so the test writes the picture itself to the output address the
        // form gave uCrop.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(output.getPath());
        // Files.copy without a replace option fails if the target exists, so each pick relies on
        // the form giving a new output path.
        Files.copy(picture("album.png").toPath(), cropped.toPath());
        // The crop answer carries the same output URI back to the form.
        answer(add, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return cropped;
    }

    /** The add screen of the cards compartment, as the card tab opens it. */
    private static AddCardActivity openAddForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class);
        intent.putExtra("CompartmentID", CARDS);
        return Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
    }

    private static List<Card> cards() {
        // Sorted by name, so the indexes below are stable: Gym before Library, Local before
        // Stored.
        return CardDB.getInstance().getAll("SELECT * FROM Card ORDER BY Name");
    }

    private static CardData data(Card card) {
        // Card details are kept as JSON in the card's data column and decoded with the app's Gson
        // setup.
        return GsonHelper.createGson().fromJson(card.getData(), CardData.class);
    }

    private static ImageCard images(Card card) {
        return GsonHelper.createGson().fromJson(card.getImageData(), ImageCard.class);
    }

    /** A card of the cards compartment, saved as the add screen saves it. */
    public static Card card(String id, String name, String code, String note, int sort) {
        Card card = new Card();
        card.setCardID(id);
        card.setName(name);
        card.setCompartmentID(CARDS);
        // Sort decides the row order in the tab, as the swipe-menu and drag tests show.
        card.setSort(sort);
        CardData data = new CardData();
        data.setCardCode(code);
        data.setNote(note);
        data.setDate(new java.util.Date());
        card.setData(GsonHelper.createGson().toJson(data));
        card.setImageData(GsonHelper.createGson().toJson(new ImageCard()));
        // Saved directly, without the form, and returned so tests can pass it to photos() or
        // delete it.
        CardDB.getInstance().insert(card);
        return card;
    }

    @Test
    public void cardsAreAddedFromTheCardTabAndAnEmptyFormIsRefused() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCardTab();
        // The empty label shows while the compartment has no cards.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvEmpty).getVisibility());

        tab.findViewById(R.id.fab).performClick();
        AddCardActivity add = startNext(host, AddCardActivity.class);
        add.findViewById(R.id.fab).performClick();
        assertFalse(add.isFinishing());
        // An empty form is refused with the error toast and saves nothing.
        assertEquals(add.getString(R.string.error_add_card), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cards().size());

        type(add, R.id.tvCardName, "Gym");
        type(add, R.id.edtCardCode, "123");
        add.findViewById(R.id.fab).performClick();
        // Once the form's result reaches the host, the tab lists the new card and hides the empty
        // label.
        returnResult(host, add);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Gym", nameAt(0));
        assertEquals(View.GONE, tab.findViewById(R.id.tvEmpty).getVisibility());

        // A photo from the album: without sign-in the login dialog asks first; skip goes on.
        tab.findViewById(R.id.fab).performClick();
        add = startNext(host, AddCardActivity.class);
        add.findViewById(R.id.ivSelectAlbum).performClick();
        // The dialog must be on screen before its skip button is tapped; pickFromAlbum then taps
        // the album button itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapInDialog(R.id.btnSkip);
        File cropped = pickFromAlbum(add, R.id.ivSelectAlbum);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ivSeleted).getVisibility());
        type(add, R.id.tvCardName, "Library");
        add.findViewById(R.id.fab).performClick();
        returnResult(host, add);

        List<Card> cards = cards();
        assertEquals(2, cards.size());
        assertEquals("123", data(cards.get(0)).getCardCode());
        assertEquals("Library", cards.get(1).getName());
        // With no user signed in, the front photo is the URI of the local cropped file and the
        // back is unset.
        assertEquals(Uri.fromFile(cropped).toString(), images(cards.get(1)).getPhotoFront());
        assertNull(images(cards.get(1)).getPhotoBehind());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    // Real pixels, as on a phone: the scanner decodes the camera's picture.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedQrCodeFillsAnEmptyNoteAndBecomesThePhoto() throws Exception {
        grant(Manifest.permission.CAMERA);
        AddCardActivity add = openAddForm();

        // As with the album, the first tap raises the login dialog; the second tap, after
        // skipping, goes on to the scanner.
        add.findViewById(R.id.ivQrCodeFront).performClick();
        tapInDialog(R.id.btnSkip);
        add.findViewById(R.id.ivQrCodeFront).performClick();
        // The camera sees a picture of the code: the scanner reads it and returns its text.
        Files.copy(QRCode.from("MEMBER-42").withSize(300, 300).file().toPath(),
                new File(add.getCacheDir(), "camera_frame.png").toPath());
        QRScanActivity scanning = startNext(add, QRScanActivity.class);
        // The front code's text fills the note, which was empty, and marks the front as chosen.
        returnResult(add, scanning);
        assertEquals("MEMBER-42", shadowOf(scanning).getResultIntent().getStringExtra("qrcode"));
        assertEquals("MEMBER-42", text(add, R.id.edtCardNote));
        assertEquals(View.VISIBLE, add.findViewById(R.id.ivSeleted).getVisibility());

        // The back side's code leaves the note alone.
        add.findViewById(R.id.ivQrCodeBehind).performClick();
        answer(add, Activity.RESULT_OK, new Intent().putExtra("qrcode", "BACK-7"));
        assertEquals("MEMBER-42", text(add, R.id.edtCardNote));
        // The back code marks the back photo as chosen.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ivSelectedAfter).getVisibility());

        add.findViewById(R.id.fab).performClick();
        assertTrue(add.isFinishing());
        Card card = cards().get(0);
        assertEquals("MEMBER-42", data(card).getNote());
        // Both scanned codes are saved as non-empty picture files, one per side.
        assertTrue(new File(Uri.parse(images(card).getPhotoFront()).getPath()).length() > 0);
        assertTrue(new File(Uri.parse(images(card).getPhotoBehind()).getPath()).length() > 0);

        // The scan screen's menu item turns the flash on and off.
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        // clickMenuItem returns true when the activity handles the item; the icon turns to flash
        // on after the first click and back to off after the second.
        assertTrue(shadowOf(scanner).clickMenuItem(R.id.action_turn_flash));
        assertEquals(R.drawable.ic_flash_on, shadowOf(shadowOf(scanner).getOptionsMenu()
                .findItem(R.id.action_turn_flash).getIcon()).getCreatedFromResId());
        assertTrue(shadowOf(scanner).clickMenuItem(R.id.action_turn_flash));
        assertEquals(R.drawable.ic_flash_off, shadowOf(shadowOf(scanner).getOptionsMenu()
                .findItem(R.id.action_turn_flash).getIcon()).getCreatedFromResId());
    }

    @Test
    public void aRemovedPhotoLeavesTheSavedCardAndStorage() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nobody signed in: the photo is just cleared.
        AddCardActivity add = openAddForm();
        add.findViewById(R.id.ivSelectAlbum).performClick();
        tapInDialog(R.id.btnSkip);
        // The front photo is removed again before saving, so the saved card has none.
        pickFromAlbum(add, R.id.ivSelectAlbum);
        add.findViewById(R.id.btnClosePhotoFront).performClick();
        type(add, R.id.tvCardName, "Local");
        add.findViewById(R.id.fab).performClick();
        assertNull(images(cards().get(0)).getPhotoFront());

        // Signed in: each side's uploaded file is deleted from storage.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tester", null));
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "storage/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/cards");
        add = openAddForm();
        // Each side's upload keeps the cropped file's name, which is how the stored files are
        // found.
        File front = new File(storage, pickFromAlbum(add, R.id.ivSelectAlbum).getName());
        File back = new File(storage, pickFromAlbum(add, R.id.ivSelectAlbumAfter).getName());
        assertTrue(front.isFile());
        assertTrue(back.isFile());
        add.findViewById(R.id.btnClosePhotoFront).performClick();
        add.findViewById(R.id.btnClosePhotoBehind).performClick();
        // Runs the posted deletions before the files are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(front.exists());
        assertFalse(back.exists());
        type(add, R.id.tvCardName, "Stored");
        add.findViewById(R.id.fab).performClick();
        Card card = cards().get(1);
        assertNull(images(card).getPhotoFront());
        assertNull(images(card).getPhotoBehind());
    }

    /**
     * Counts the reload events EventBus delivers while an instance is registered.
     */
    public static class Reloads {
        int count;

        @Subscribe
        public void onEvent(EventReloadCard event) {
            count++;
        }
    }

    @Test
    public void detailCopiesEditsAndDeletesTheCardWithItsStoredPhoto() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tester", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        AddCardActivity add = openAddForm();
        File cropped = pickFromAlbum(add, R.id.ivSelectAlbum);
        type(add, R.id.tvCardName, "Pool");
        type(add, R.id.edtCardCode, "P-1");
        add.findViewById(R.id.fab).performClick();
        // The signed-in save finishes at once, and no login dialog interrupts the album pick.
        assertTrue(add.isFinishing());

        // The signed-in user's photo was uploaded to storage; the card keeps its address.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "storage/" + uid + "/cards/" + cropped.getName());
        assertTrue(stored.isFile());
        Card card = cards().get(0);
        // The card's front photo points at the uploaded copy, not at the cropped file.
        assertEquals(Uri.fromFile(stored).getPath(), Uri.parse(images(card).getPhotoFront()).getPath());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class);
        open.putExtra("card_id", card.getCardID());
        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class, open).setup().get();
        assertEquals("Pool", text(detail, R.id.tvCardName));
        ViewPager pager = detail.findViewById(R.id.viewPagerCard);
        // One page, as the card has only a front photo.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.imageView15).performClick();
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), photos.getComponent().getClassName());
        // Tapping the page opens the photo viewer, with the front photo's address first in its
        // "photos" list.
        assertEquals(images(card).getPhotoFront(), photos.getStringArrayListExtra("photos").get(0));

        detail.findViewById(R.id.btnCopyCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the card code on the clipboard.
        assertEquals("P-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.ivEdit).performClick();
        AddCardActivity edit = startNext(detail, AddCardActivity.class);
        assertEquals("Pool", text(edit, R.id.tvCardName));
        type(edit, R.id.edtCardCode, "P-2");
        edit.findViewById(R.id.fab).performClick();
        returnResult(detail, edit);
        // The edit returns to the detail screen, which shows the new code; the card count stays at
        // one, so the edit updated the card.
        assertEquals("P-2", text(detail, R.id.tvCardCode));
        assertEquals(1, cards().size());

        Reloads reloads = new Reloads();
        // Registered just before the delete, so only the delete's reload events are counted.
        EventBus.getDefault().register(reloads);
        detail.findViewById(R.id.ivDelete).performClick();
        // 0 taps the dialog's positive action to confirm.
        tapInDialog(0);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(0, cards().size());
        assertFalse(stored.exists());
        // The delete finishes the screen with RESULT_OK, removes the card and its stored photo,
        // and posts exactly one reload event.
        assertEquals(1, reloads.count);
    }

    @Test
    public void theSwipeMenuOpensSharesCopiesAndRemoves() {
        // Gym has sort 0 and Bus sort 1, so Gym is row 0 although Bus comes first by name.
        card("c1", "Gym", "123", null, 0);
        card("c2", "Bus", "", "Line 5", 1);
        openCardTab();

        // A tap on the row opens its swipe menu.
        item(0).performClick();
        assertEquals(SwipeLayout.Status.Open, ((SwipeLayout) item(0).findViewById(R.id.swipeCard)).getOpenStatus());

        item(0).findViewById(R.id.btnCardShare).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND intent in a chooser, which carries it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Gym\n123\n", share.getStringExtra(Intent.EXTRA_TEXT));

        item(1).findViewById(R.id.btnCardnameCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bus\nLine 5\n\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        item(1).findViewById(R.id.btnCardDetail).performClick();
        assertEquals("c2", startNext(host, CardDetailActivity.class).getIntent().getStringExtra("card_id"));
        shadowOf(host).getNextStartedActivity();
        item(1).findViewById(R.id.btnCardEdit).performClick();
        assertEquals("Bus", text(startNext(host, AddCardActivity.class), R.id.tvCardName));
        shadowOf(host).getNextStartedActivity();

        item(0).findViewById(R.id.btnCardRemove).performClick();
        tapInDialog(0);
        // After confirming, Gym is gone from both the list and the table, and Bus moves up to row
        // 0.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Bus", nameAt(0));
        assertEquals(1, cards().size());
    }

    @Test
    public void theBackCameraAsksForStorageAsTheFrontDoes() {
        grant(Manifest.permission.CAMERA);
        AddCardActivity add = openAddForm();
        add.findViewById(R.id.ivSelectCamAfter).performClick();
        tapInDialog(R.id.btnSkip);
        // Only the camera permission is granted, so the second tap on the back camera must ask for
        // storage.
        add.findViewById(R.id.ivSelectCamAfter).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Gives the card a real picture on each side, as Glide can load it. */
    private static void photos(Card card) {
        // Each side is a small generated QR image file, a real picture that Glide can decode.
        ImageCard images = new ImageCard();
        images.setPhotoFront(Uri.fromFile(QRCode.from(card.getName() + " front").withSize(30, 30).file()).toString());
        images.setPhotoBehind(Uri.fromFile(QRCode.from(card.getName() + " back").withSize(30, 30).file()).toString());
        card.setImageData(GsonHelper.createGson().toJson(images));
        // Inserting the same card again stores the new image data in place.
        CardDB.getInstance().insert(card);
    }

    /** The picture of the row, once Glide's threads have handed over what they decode. */
    private static Object pictureOf(View row) throws InterruptedException {
        ImageView image = row.findViewById(R.id.ivCardImage);
        // Glide decodes on its own threads, so the test waits for the drawable to arrive instead
        // of reading it at once.
        TestState.waitUntil(() -> image.getDrawable() != null);
        return image.getDrawable();
    }

    // Real pixels: Glide decodes the photos.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachRowRotatesOnItsOwnAndARowWithoutPhotosShowsNone() throws Exception {
        photos(card("a", "A", "1", null, 0));
        photos(card("b", "B", "2", null, 1));
        card("c", "C", "3", null, 2);
        openCardTab();
        // Row 0 is rotated; tapping row 1's image then opens the viewer at position 0, so row 1
        // did not turn with it.
        item(0).findViewById(R.id.btnRotate).performClick();
        item(1).findViewById(R.id.btnCardImage).performClick();
        assertEquals(0, shadowOf(host).getNextStartedActivity().getIntExtra("pos", -1));

        // Both photo rows get a picture before any removal.
        assertTrue(pictureOf(item(0)) != null && pictureOf(item(1)) != null);
        for (int i = 0; i < 2; i++) {
            // Removing row 0 twice takes A and then B, leaving C, which has no photos.
            item(0).findViewById(R.id.btnCardRemove).performClick();
            tapInDialog(0);
        }
        assertEquals("C", nameAt(0));
        // C's row must show no drawable, not a picture left over from a card shown there before.
        assertNull(((ImageView) item(0).findViewById(R.id.ivCardImage)).getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOverviewsCardRowRotatesEachCardOnItsOwnAndClearsARemovedPhoto() throws Exception {
        Card a = card("a", "A", "1", null, 0);
        Card b = card("b", "B", "2", null, 1);
        photos(a);
        photos(b);
        card("c", "C", "3", null, 2);
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        App.currentTheme = host.getThemeCurrent();
        OverviewFragment overview = new OverviewFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overview).commitNow();
        RecyclerView rows = laidOut((RecyclerView) overview.getView().findViewById(R.id.rcvDashboard));
        // Row 1 of the dashboard holds the nested list of cards.
        RecyclerView cards = laidOut((RecyclerView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rcvCards));
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRotate).performClick();
        // Card 0 is rotated; a long press on card 1 starts a screen with pos 0, so only card 0
        // turned.
        cards.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals(0, shadowOf(host).getNextStartedActivity().getIntExtra("pos", -1));

        // The detail screen deletes A and B, and asks for a reload.
        assertTrue(pictureOf(cards.findViewHolderForAdapterPosition(0).itemView) != null);
        CardDB.getInstance().delete(a);
        CardDB.getInstance().delete(b);
        // The reload event rebinds the row, so the nested list is fetched again from the
        // relaid-out dashboard.
        EventBus.getDefault().post(new EventReloadCard());
        cards = laidOut((RecyclerView) laidOut(rows).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rcvCards));
        // C now comes first, and its row must show no picture left from A.
        assertNull(((ImageView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCardImage)).getDrawable());
    }

    @Test
    public void aDraggedOrderIsKeptAfterARestart() {
        card("a", "A", "1", null, 0);
        card("b", "B", "2", null, 1);
        card("c", "C", "3", null, 2);
        card("d", "D", "4", null, 3);
        openCardTab();

        // D dragged to the top, one row at a time, as ItemTouchHelper reports it.
        RecyclerView list = list();
        // The touch callback is driven directly, as ItemTouchHelper would drive it during a drag.
        ItemTouchCallback drag = new ItemTouchCallback((CardAdapter) list.getAdapter());
        // Worked: D moves from 3 to 2, then to 1, then to 0, giving D, A, B, C; the list is
        // fetched again after each move to get the new holders.
        for (int to = 2; to >= 0; to--) {
            drag.onMove(list, list.findViewHolderForAdapterPosition(to + 1), list.findViewHolderForAdapterPosition(to));
            list = list();
        }
        // clearView marks the end of the drag; the order must be saved by then, as nothing else is
        // called before the restart.
        drag.clearView(list, list.findViewHolderForAdapterPosition(0));

        // A fresh tab reads the cards back from the table, so D, A, B, C shows that the dragged
        // order was stored.
        openCardTab();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(nameAt(i));
        }
        assertEquals("[D, A, B, C]", names.toString());
    }
}
