/*
 * Builds or edits one card: its name, code, note, date, and up to two photos (front and behind).
 * Photos come from the camera, the album, or a scanned QR code rendered as an image. onViewCreated
 * reads the intent extras to choose add or edit mode, loads the compartment and wires the
 * listeners. Every image source ends in onImageReady, which uses pickingBehind, set just before
 * each pick, to choose the side. When someone is signed in the image is uploaded to Firebase
 * Storage and its download URL is kept; otherwise the local URI is kept. frontPath and behindPath
 * track the current photos for validation, removal and cleanup. The hosting activity calls
 * saveCard and deleteTempPhotos, and saveCard writes CardData and ImageCard into the Card as JSON.
 */
package com.tormerel.mywallet.ui.card;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.PickerDateTimeFragment;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.helper.FirebaseStorageHelper;
import com.tormerel.mywallet.helper.ImagePicker;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CardData;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.ImageCard;
import com.tormerel.mywallet.ui.login.LoginActivity;

import net.glxn.qrgen.android.QRCode;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AddCardActivityFragment extends Fragment implements ImagePicker.ImagePickerCallback {
    /**
     * Picks the side that the next onImageReady result goes to. It must be set before an image is
     * requested, because the result arrives later through a callback.
     */
    private boolean pickingBehind = false;

    private EditText nameInput;
    private EditText codeInput;
    private EditText noteInput;
    private TextView dateText;
    private ImageView frontCamButton;
    private ImageView frontAlbumButton;
    private ImageView qrFrontButton;
    private ImageView qrBehindButton;
    private ImageView frontPreview;
    private ImageView behindCamButton;
    private ImageView behindAlbumButton;
    private ImageView closeFrontButton;
    private ImageView closeBehindButton;
    private ImageView behindPreview;
    private LinearLayout frontPhotoLayout;
    private LinearLayout behindPhotoLayout;
    private Group behindPhotoGroup;
    private Group frontPhotoGroup;
    private ProgressBar progressFront;
    private ProgressBar progressBehind;

    /**
     * The row that saveCard persists. It is parsed from the "data" extra when editing, or created
     * fresh when adding.
     */
    private Card card;
    private Compartment compartment;

    private FirebaseUser user;
    /**
     * Photo URLs or URIs for both sides, serialized into card's image data on save.
     */
    private ImageCard imageCard;
    /**
     * Code, note and date, serialized into card's data on save. The date is written here by the
     * date picker, not read back from dateText.
     */
    private CardData cardData;

    private MaterialDialog.Builder dialogBuilder;
    /**
     * Recreated from dialogBuilder for each incoming image and dismissed by the upload callbacks,
     * or at once when nobody is signed in.
     */
    private MaterialDialog progressDialog;

    /**
     * True when a card came in through the intent. deleteTempPhotos skips its work in that case,
     * so the photos of an existing card stay in place.
     */
    private boolean isEditing = false;
    /**
     * Set by the login dialog's skip button. Once true, the photo and QR buttons work without
     * sign-in for the rest of this fragment's life.
     */
    private boolean loginSkipped = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_add_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameInput = (EditText) view.findViewById(R.id.tvCardName);
        codeInput = (EditText) view.findViewById(R.id.edtCardCode);
        noteInput = (EditText) view.findViewById(R.id.edtCardNote);
        dateText = (TextView) view.findViewById(R.id.tvCardDate);
        frontCamButton = (ImageView) view.findViewById(R.id.ivSelectCam);
        frontAlbumButton = (ImageView) view.findViewById(R.id.ivSelectAlbum);
        frontPreview = (ImageView) view.findViewById(R.id.ivSeleted);
        qrFrontButton = (ImageView) view.findViewById(R.id.ivQrCodeFront);
        qrBehindButton = (ImageView) view.findViewById(R.id.ivQrCodeBehind);
        behindCamButton = (ImageView) view.findViewById(R.id.ivSelectCamAfter);
        behindAlbumButton = (ImageView) view.findViewById(R.id.ivSelectAlbumAfter);
        behindPreview = (ImageView) view.findViewById(R.id.ivSelectedAfter);
        frontPhotoLayout = view.findViewById(R.id.llPhotoFront);
        behindPhotoLayout = view.findViewById(R.id.linearLayoutAfter);
        behindPhotoGroup = view.findViewById(R.id.grPhotoBehin);
        frontPhotoGroup = view.findViewById(R.id.grPhotoFront);
        closeBehindButton = view.findViewById(R.id.btnClosePhotoBehind);
        closeFrontButton = view.findViewById(R.id.btnClosePhotoFront);
        progressFront = view.findViewById(R.id.prgUploadFront);
        progressBehind = view.findViewById(R.id.prgUploadBehind);

        // ImagePicker is used as a shared instance, and this fragment is registered as its
        // callback, so images it produces arrive in onImageReady.
        ImagePicker.init(getContext(), this);
        ImagePicker.getInstance().setCallback(this);

        // Without a "data" extra, getStringExtra gives null and Gson's fromJson returns null for
        // null input, which selects add mode below.
        card = GsonHelper.createGson().fromJson(getActivity().getIntent().getStringExtra("data"), Card.class);
        String compartmentID = getActivity().getIntent().getStringExtra("CompartmentID");

        // When no compartment ID is passed, a fixed default compartment ID is used.
        if (compartmentID == null) {
            compartmentID = "6e177e3c-689a-11e8-adc0-fa7ae01bbebc";
        }

        // Escape quotes so the ID cannot break out of the SQL string literal
        List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE CompartmentID = '" + compartmentID.replace("'", "''") + "'");
        // If no row matches, compartment stays null.
        if (compartments != null && compartments.size() > 0) {
            compartment = compartments.get(0);
        }

        // Scans a QR code for the front. Request code 7 asks for camera permission and 3 starts
        // the scanner; onRequestPermissionsResult and onActivityResult handle those two codes.
        qrFrontButton.setOnClickListener(v -> {
            if (user == null && !loginSkipped) {
                // Chua login
                showLoginDialog();
            } else {
                // Below Android M, permissions are granted at install time, so the scanner starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
                    } else {
                        QRScanActivity.start(AddCardActivityFragment.this, 3);
                    }
                } else {
                    QRScanActivity.start(AddCardActivityFragment.this, 3);
                }
            }
        });

        // Same flow for the behind side, using permission code 8 and scan code 4.
        qrBehindButton.setOnClickListener(v -> {
            if (user == null && !loginSkipped) {
                // Chua login
                showLoginDialog();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 8);
                    } else {
                        QRScanActivity.start(AddCardActivityFragment.this, 4);
                    }
                } else {
                    QRScanActivity.start(AddCardActivityFragment.this, 4);
                }
            }
        });

        // pickDated updates both the shown text, in yyyy-MM-dd format, and cardData. The picker
        // always opens on today's date rather than the card's stored date.
        dateText.setOnClickListener(v -> {
            PickerDateTimeFragment pickerDateTimeFragment = new PickerDateTimeFragment();
            pickerDateTimeFragment.setCallback(new PickerDateTimeFragment.ICallback() {
                @Override
                public void pickDated(Date date) {
                    dateText.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));

                    cardData.setDate(date);
                }

                @Override
                public Date currentDate() {
                    return new Date();
                }
            });
            pickerDateTimeFragment.show(getFragmentManager(), "PickerDateTimeFragment");
        });

        // One listener serves all four photo buttons, and pickImage tells them apart by view ID.
        // The user and loginSkipped values are read when the button is clicked, not when the
        // listener is set up.
        View.OnClickListener click = v -> {
            if (user == null && !loginSkipped) {
                // Chua login
                showLoginDialog();
            } else {
                pickImage(v);
            }
        };

        frontAlbumButton.setOnClickListener(click);
        frontCamButton.setOnClickListener(click);
        behindCamButton.setOnClickListener(click);
        behindAlbumButton.setOnClickListener(click);

        // The preview is hidden and the picking row shown again before any storage call, so the UI
        // changes even if the delete fails.
        closeBehindButton.setOnClickListener(v -> {
            try {
                behindPhotoGroup.setVisibility(View.GONE);
                behindPhotoLayout.setVisibility(View.VISIBLE);

                // If the stored URL contains user.getUid(), the file is deleted from storage first. The
                // reference is cleared only when that delete reports success. Any other photo
                // reference, or any photo with nobody signed in, is just cleared. The preview is
                // hidden in both cases.
                if (behindPath != null && user != null && imageCard.getPhotoBehind().contains(user.getUid())) {
                    if (FirebaseStorageHelper.getInstance().deleteFile(behindPath)) {
                        imageCard.setPhotoBehind(null);
                        behindPath = "";
                    }
                } else {
                    imageCard.setPhotoBehind(null);
                    behindPath = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Follows the same rules as the behind close button above, applied to photoFront and
        // frontPath.
        closeFrontButton.setOnClickListener(v -> {
            try {
                frontPhotoGroup.setVisibility(View.GONE);
                frontPhotoLayout.setVisibility(View.VISIBLE);

                if (frontPath != null && user != null && imageCard.getPhotoFront().contains(user.getUid())) {
                    if (FirebaseStorageHelper.getInstance().deleteFile(frontPath)) {
                        imageCard.setPhotoFront(null);
                        frontPath = "";
                    }
                } else {
                    imageCard.setPhotoFront(null);
                    frontPath = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // user is assigned only here. The click listeners above read it later, so it has to be set
        // before the view can be used.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        // Set up storage
        if (user != null) {
            // Uploads go to user.getUid() followed by "/cards".
            FirebaseStorageHelper.getInstance().setFolder(user.getUid() + "/cards");
        }

        // Check ADD or EDIT
        if (card == null) {
            // Add mode: the card gets a random UUID, joins the loaded compartment, and its date
            // defaults to today in both the text and cardData.
            isEditing = false;

            card = new Card();
            imageCard = new ImageCard();

            cardData = new CardData();

            card.setCardID(UUID.randomUUID().toString());
            card.setCompartmentID(compartment.getCompartmentID());

            dateText.setText(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
            cardData.setDate(new Date());
        } else {
            // Edit mode: the card's two JSON fields are parsed back into cardData and imageCard
            // before the form is filled.
            isEditing = true;

            cardData = GsonHelper.createGson().fromJson(card.getData(), CardData.class);
            imageCard = GsonHelper.createGson().fromJson(card.getImageData(), ImageCard.class);

            fillForm();
        }

        // The builder is kept so each image can show a new indeterminate dialog that cannot be
        // cancelled while its upload runs.
        dialogBuilder = new MaterialDialog.Builder(getContext()).title(null).cancelable(false).content(R.string.please_wait_upload).progress(true, 0);
    }

    private void fillForm() {
        nameInput.setText(card.getName());
        codeInput.setText(cardData.getCardCode());
        noteInput.setText(cardData.getNote());
        dateText.setText(DateUtils.formatDate(cardData.getDate(), "yyyy-MM-dd"));

        if (imageCard.getPhotoBehind() != null) {
            showBehindPhoto(Uri.parse(imageCard.getPhotoBehind()));
            // showBehindPhoto has already set behindPath to this same segment, so this assignment
            // gives the same value.
            behindPath = Uri.parse(imageCard.getPhotoBehind()).getLastPathSegment();
        }

        if (imageCard.getPhotoFront() != null) {
            showFrontPhoto(Uri.parse(imageCard.getPhotoFront()));
            frontPath = Uri.parse(imageCard.getPhotoFront()).getLastPathSegment();
        }
    }

    /**
     * Returns the result of the CardDB insert, which the activity uses to decide whether to
     * finish. Nothing is written when validation fails. Both add and edit go through insert.
     */
    public boolean saveCard() {
        if (validateInput()) {
            cardData.setCardCode(codeInput.getText().toString());
            cardData.setNote(noteInput.getText().toString());

            card.setName(nameInput.getText().toString());
            // The code and note are copied in first so the serialized JSON holds the latest text.
            // The date was put into cardData earlier by the picker.
            card.setData(GsonHelper.createGson().toJson(cardData));
            card.setImageData(GsonHelper.createGson().toJson(imageCard));

            return CardDB.getInstance().insert(card);
        }

        return false;
    }

    /**
     * In add mode, deletes each uploaded photo whose path is non-empty. An empty path means no
     * photo or one already removed.
     */
    public void deleteTempPhotos() {
        if (!isEditing) {
            if (behindPath != null && behindPath.length() > 0) {
                FirebaseStorageHelper.getInstance().deleteFile(behindPath);
            }

            if (frontPath != null && frontPath.length() > 0) {
                FirebaseStorageHelper.getInstance().deleteFile(frontPath);
            }
        }
    }

    /**
     * Rejects the form only when all five fields are empty. A single value is enough, for example
     * a front photo with no text.
     */
    private boolean validateInput() {
        if (nameInput.getText().length() == 0 &&
                codeInput.getText().length() == 0 &&
                noteInput.getText().length() == 0 &&
                frontPath.length() == 0 &&
                behindPath.length() == 0
                ){

            ViewCommon.playAnimError(nameInput);
            nameInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.red));
            Toast.makeText(getContext(), R.string.error_add_card, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * The first switch only checks permissions; the second sets the side and launches the picker.
     */
    public void pickImage(View v) {
        boolean storageDenied =
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

        // When permissions are missing they are requested and the method returns.
        // onRequestPermissionsResult acts only on codes 7 and 8, so after granting these the user
        // taps the button again to pick.
        switch (v.getId()) {
            case R.id.ivSelectCam:
                // The camera needs both camera and storage permission; the album buttons need only
                // storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || storageDenied)) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            3);
                    return;
                }
                break;

            case R.id.ivSelectAlbum:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && storageDenied) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                    return;
                }
                break;

            case R.id.ivSelectCamAfter:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || storageDenied)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            5);
                    return;
                }
                break;

            case R.id.ivSelectAlbumAfter:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && storageDenied) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            4);
                    return;
                }
                break;
        }

        // pickingBehind is set before the picker is launched: capture uses request code 97 and the
        // album uses 98. The result comes back through onActivityResult to ImagePicker.
        switch (v.getId()) {
            case R.id.ivSelectCam:
                pickingBehind = false;
                startActivityForResult(ImagePicker.getInstance().getCaptureIntent(getContext(), false), 97);
                break;
            case R.id.ivSelectAlbum:
                pickingBehind = false;
                startActivityForResult(ImagePicker.getInstance().getPickIntent("Select Photo", false), 98);
                break;
            case R.id.ivSelectAlbumAfter:
                pickingBehind = true;
                startActivityForResult(ImagePicker.getInstance().getPickIntent("Select Photo", false), 98);
                break;
            case R.id.ivSelectCamAfter:
                pickingBehind = true;
                startActivityForResult(ImagePicker.getInstance().getCaptureIntent(getContext(), false), 97);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For codes 7 and 8, only the first grant result is checked, because each request asked
        // for just the camera.
        if (requestCode == 7 /*OPEN FRONT*/) {
            boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted) {
                QRScanActivity.start(AddCardActivityFragment.this, 3);
            }
        } else if (requestCode == 8 /*OPEN AFTER*/) {
            boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted) {
                QRScanActivity.start(AddCardActivityFragment.this, 4);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled here: QR codes 3 (front) and 4 (behind). Any
        // exception, such as null data, is printed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == 3 /*OPEN FRONT*/) {
                    pickingBehind = false;

                    // The scanned text fills the note only if the user has not typed one.
                    if (noteInput.getText().length() == 0) {
                        noteInput.setText(data.getStringExtra("qrcode"));
                    }

                    // The QR text is turned into a 350×350 image file, whose file URI then follows
                    // the same upload path as a picked photo.
                    onImageReady(Uri.fromFile(QRCode.from(data.getStringExtra("qrcode")).withSize(350, 350).file()));

                } else if (requestCode == 4 /*OPEN AFTER*/) {
                    pickingBehind = true;

                    if (noteInput.getText().length() == 0) {
                        noteInput.setText(data.getStringExtra("qrcode"));
                    }

                    onImageReady(Uri.fromFile(QRCode.from(data.getStringExtra("qrcode")).withSize(350, 350).file()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Every result, including QR results and cancelled picks, is also passed to ImagePicker,
        // whose callback is this fragment. Any exception it throws is only printed.
        try {
            ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Last path segment of the current photo on each side, where "" means no photo. validateInput
     * calls length() on both.
     */
    String frontPath = "";
    String behindPath = "";

    @Override
    public void onImageReady(final Uri uri) {
        // Shown for every image. It is closed by onUploaded or onError, or at once on the path
        // where nobody is signed in.
        progressDialog = dialogBuilder.show();

        if (!pickingBehind) {
            if (user != null) {
                FirebaseStorageHelper.getInstance().uploadImage(uri, new FirebaseStorageHelper.UploadCallback() {
                    @Override
                    public void onUploaded(final String resultUri) {
                        // Views are touched only if the activity still exists, because the upload
                        // can finish after the screen has gone.
                        Log.e("onUploadSuccessFile", resultUri);

                        try {
                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                progressFront.setVisibility(View.GONE);
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDownloadUrlReady(String resultUri) {
                        Log.e("onResultUri", resultUri);

                        // The download URL, not the local file, is what gets saved. showFrontPhoto
                        // then replaces frontPath with that URL's last segment.
                        imageCard.setPhotoFront(resultUri);
                        frontPath = uri.getLastPathSegment();
                        showFrontPhoto(Uri.parse(resultUri));
                    }

                    @Override
                    public void onProgress(double progress) {
                        Log.e("progress", progress + "");
                    }

                    @Override
                    public void onError(Exception uploadError) {
                        uploadError.printStackTrace();
                        // The dialog is closed before the error is shown, so the form is usable
                        // again. imageCard keeps its previous front photo.
                        progressDialog.dismiss();

                        // Errors of type com.google.firebase.storage.StorageException open showErrorDialog; all others
                        // show a short toast.
                        if (uploadError instanceof com.google.firebase.storage.StorageException) {
                            showErrorDialog();
                        } else {
                            Toast.makeText(getContext(), R.string.error_unknow, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // Nobody is signed in, so the local URI is stored as is and nothing is uploaded.
                imageCard.setPhotoFront(uri.toString());
                showFrontPhoto(uri);

                progressFront.setVisibility(View.GONE);
                progressDialog.dismiss();
            }

        } else {
            if (user != null) {
                FirebaseStorageHelper.getInstance().uploadImage(uri, new FirebaseStorageHelper.UploadCallback() {
                    @Override
                    public void onUploaded(final String resultUri) {
                        try {
                            Log.e("onUploadSuccessFile", resultUri);

                            progressBehind.setVisibility(View.GONE);
                            // On this side the dialog is checked for null, and each callback wraps
                            // its work in try/catch.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDownloadUrlReady(String resultUri) {
                        try {
                            Log.e("onResultUri", resultUri);

                            imageCard.setPhotoBehind(resultUri);
                            // showBehindPhoto then replaces behindPath with the download URL's
                            // last segment.
                            behindPath = uri.getLastPathSegment();
                            showBehindPhoto(Uri.parse(resultUri));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(double progress) {
                        Log.e("progress", progress + "");
                    }

                    @Override
                    public void onError(Exception uploadError) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (uploadError instanceof com.google.firebase.storage.StorageException) {
                                showErrorDialog();
                                // progressBehind is hidden only for StorageException; for other
                                // errors just a toast is shown.
                                progressBehind.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getContext(), R.string.error_unknow, Toast.LENGTH_SHORT).show();
                            }

                            uploadError.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Same local-URI path as the front side: no upload, so the dialog closes straight
                // away.
                progressBehind.setVisibility(View.GONE);
                imageCard.setPhotoBehind(uri.toString());
                showBehindPhoto(uri);

                progressDialog.dismiss();
            }
        }
    }

    void showErrorDialog() {
        // Shows the layout's own Done button, which is the only action wired to close the dialog.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext()).title(null).customView(R.layout.dialog_error_internet, false).show();

        View view = dialog.getCustomView();
        Button btnDone = view.findViewById(R.id.btnDone);

        btnDone.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * The login button starts LoginActivity without closing the dialog. user is assigned only in
     * onViewCreated, so a sign-in there takes effect for this form only once the view is created
     * again.
     */
    void showLoginDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext()).title(null).customView(R.layout.dialog_sync_login, false).show();

        View view = dialog.getCustomView();
        TextView btnLogin = view.findViewById(R.id.btnLogin);
        TextView btnSkip = view.findViewById(R.id.btnSkip);

        btnLogin.setOnClickListener(v -> {
            Intent intent = LoginActivity.newIntent(getContext());
            startActivity(intent);
        });


        // Skipping makes later photo and QR taps go ahead without asking again.
        btnSkip.setOnClickListener(v -> {
            loginSkipped = true;
            dialog.dismiss();
        });
    }

    /**
     * Like showBehindPhoto, this also sets frontPath from the given URI.
     */
    void showFrontPhoto(Uri resultUri) {
        // The preview group replaces the picking row. Glide loads the URI whether it is a download
        // URL or a local file.
        frontPhotoGroup.setVisibility(View.VISIBLE);
        frontPhotoLayout.setVisibility(View.GONE);

        frontPath = resultUri.getLastPathSegment();

        Glide.with(this).load(resultUri).into(frontPreview);
    }

    /**
     * Works like showFrontPhoto on the behind views, with behindPath taking the URI's last
     * segment.
     */
    void showBehindPhoto(Uri resultUri) {
        behindPhotoGroup.setVisibility(View.VISIBLE);
        behindPhotoLayout.setVisibility(View.GONE);

        behindPath = resultUri.getLastPathSegment();

        Glide.with(this).load(resultUri).into(behindPreview);
    }

    /**
     * Picker failures are only printed. The form and both photo paths stay unchanged.
     */
    @Override
    public void onImageError(Throwable t) {
        t.printStackTrace();
    }

    /**
     * Any pending upload is cancelled when the fragment detaches; a failure there is printed with its
     * stack trace.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            FirebaseStorageHelper.getInstance().cancelUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
