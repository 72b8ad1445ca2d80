/*
 * Builds the screen that creates or edits one Record. On view creation it reads the intent extras
 * and either loads the record named by RecordID from RecordDB or builds a new one, then resolves a
 * Type 0 compartment for it and wires clicks to a date picker, a calculator, category and
 * compartment pickers, and photo capture or album pick. Each picker result comes back through
 * onActivityResult and is written into the shared record field; every result is then forwarded to
 * ImagePicker, which calls onImageReady, and that method either uploads through
 * FirebaseStorageHelper or keeps the local URI in moreData. saveRecord validates the amount and
 * category, serializes moreData into the record and inserts it.
 */
package com.tormerel.mywallet.ui.transaction;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.caculator.CalculatorBuilder;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.IMac;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.common.PickerDateTimeFragment;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.helper.FirebaseStorageHelper;
import com.tormerel.mywallet.helper.ImagePicker;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.MoreRecordData;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.login.LoginActivity;
import com.tormerel.mywallet.ui.premium.UpdatePremiumFragment;
import com.tormerel.mywallet.ui.transaction.category.AddCategoryActivity;
import com.tormerel.mywallet.ui.transaction.mangerpart.ManagerPartActivity;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements ImagePicker.ImagePickerCallback so captured or picked photos arrive in onImageReady
 * or onImageError instead of being parsed here.
 */
public class AddTransactionActivityFragment extends Fragment implements ImagePicker.ImagePickerCallback {
    private TextView dateText;
    private TextView amountText;
    private TextView categoryText;
    private EditText noteEdit;
    private TextView partText;

    private Compartment compartment;
    /**
     * The single object that every picker writes into and that saveRecord persists, both for a new
     * record and for an edited one.
     */
    private Record record;
    private double amountValue = 0;
    /**
     * True only when the intent carried a RecordID; deleteUploadedImage uses it to leave the
     * images of saved records alone.
     */
    private boolean isEditing = false;

    private AdView adView;

    private FirebaseUser user;

    private String recordId;
    private String compartmentId;
    private LinearLayout photoFrontLayout;
    private ImageView camSelectView,albumSelectView;
    private Group photoGroup;
    private ImageView selectedImage,closePhotoView;

    /**
     * Extra record data that saveRecord stores as JSON in Record.more; it holds the shown image as
     * a storage download URL or, without a signed-in user, a local URI.
     */
    private MoreRecordData moreData;
    private ImageView categoryIcon;

    /**
     * Built once at the end of onViewCreated and shown by onImageReady, so it must exist before
     * any image result can arrive.
     */
    private MaterialDialog.Builder progressDialogBuilder;
    private MaterialDialog progressDialog;

    /**
     * Set by the Skip button of the login dialog; after that, photo actions proceed with no
     * signed-in user.
     */
    private boolean skippedLogin = false;
    /**
     * Last path segment of the shown image, passed to FirebaseStorageHelper.deleteFile when the
     * photo is removed or discarded.
     */
    private String imageFileName = "";

    public AddTransactionActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init takes this fragment as callback, and setCallback binds it again on the shared
        // instance that getInstance returns.
        ImagePicker.init(getContext(), this);
        ImagePicker.getInstance().setCallback(this);
        user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
            // Uploads go into a per-user folder named "<uid>/transaction"; with no user the folder
            // is left unset and images stay local.
            FirebaseStorageHelper.getInstance().setFolder(user.getUid() + "/transaction");
        }
        try {
            // When the IsBilling1 cache flag is set, imageView28 is hidden; a failing cache read
            // is only logged and leaves it visible.
            if (CacheBase.getInstance().getBoolean("IsBilling1", false)) {
                view.findViewById(R.id.imageView28).setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        photoFrontLayout = (LinearLayout) view.findViewById(R.id.llPhotoFront);
        camSelectView = (ImageView) view.findViewById(R.id.ivSelectCam);
        albumSelectView = (ImageView) view.findViewById(R.id.ivSelectAlbum);
        photoGroup = (Group) view.findViewById(R.id.grPhotoFront);
        selectedImage = (ImageView) view.findViewById(R.id.ivSeleted);
        closePhotoView = (ImageView) view.findViewById(R.id.btnClosePhotoFront);

        dateText = (TextView) view.findViewById(R.id.tvTransDate);
        amountText = (TextView) view.findViewById(R.id.tvTransAmount);
        categoryIcon = (ImageView) view.findViewById(R.id.imageView);
        categoryText = (TextView) view.findViewById(R.id.tvTransCategory);
        noteEdit = (EditText) view.findViewById(R.id.edtTransNote);
        partText = (TextView) view.findViewById(R.id.tvSelectPart);

        // The CompartmentID extra only matters for new records, because editing replaces it with
        // the record's own compartment.
        compartmentId = getActivity().getIntent().getStringExtra("CompartmentID");
        recordId = getActivity().getIntent().getStringExtra("RecordID");
        if (recordId != null) {
            isEditing = true;
            // The id is escaped with sqlEscapeString before being joined into the query, and the
            // first returned row is taken as the record.
            record = RecordDB.getInstance().getAll("SELECT * FROM [Record] WHERE RecordID = " + DatabaseUtils.sqlEscapeString(recordId)).get(0);
            if(record.getMore() != null){
                // Records without more data get an empty MoreRecordData, so the later setImage
                // calls always have an object to write into.
                moreData = GsonHelper.createGson().fromJson(record.getMore(),MoreRecordData.class);
            }
            else{
                moreData = new MoreRecordData();
            }
            amountText.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
            getActivity().setTitle(R.string.edit_record);
            categoryText.setText(record.getCategoryName());
            noteEdit.setText(record.getNote());
            compartmentId = record.getCompartmentID();

            // The attached image is restored whether or not the record has a category icon.
            if((record.getCategoryIcon() != null) && (record.getCategoryIcon().length() > 0)){
                Glide.with(getContext()).load((Uri.parse("file:///android_asset/categoryicon/" + record.getCategoryIcon())))
                        .into(categoryIcon);
            }
            if(moreData != null){
                if(moreData.getImage() != null){
                    showImage(Uri.parse(moreData.getImage()));
                }
            }
            // Expense amounts are shown in red and every other type in green; the category result
            // in onActivityResult reapplies the same rule.
            if (record.getType() == RecordType.EXPENSSE.getValue()) {
                amountText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            } else {
                amountText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            }
        } else {
            isEditing = false;
            record = new Record();
            // A new record gets a random UUID and the current date, and its amount label shows
            // whatever amount a fresh Record starts with.
            record.setRecordID(UUID.randomUUID().toString());
            record.setDate(new Date());
            // "Type" 2 (collect) makes an income, so the category picker opens on that side.
            record.setType(getActivity().getIntent().getIntExtra("Type", 1) == 2 ? RecordType.INCOMING.getValue() : RecordType.EXPENSSE.getValue());
            moreData = new MoreRecordData();
            amountText.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
        }

        // A null or empty id falls back to the fixed compartment id below before the lookup.
        if ((compartmentId == null) || (compartmentId.length() <= 0)) {
            compartmentId = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";
        }
        // Only compartments with Type = 0 match. If none match, for example once the compartment
        // is deleted, the first Type = 0 compartment is taken.
        List<Compartment> all = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0 And CompartmentID = " + DatabaseUtils.sqlEscapeString(compartmentId));
        if (all == null || all.size() == 0) {
            all = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0 ORDER BY Sort");
        }
        if (all != null && all.size() > 0) {
            compartment = all.get(0);
        }
        // The record's compartment id is overwritten with the one actually found, so a stale id is
        // replaced by the fallback compartment.
        record.setCompartmentID(compartment.getCompartmentID());
        partText.setText(compartment.getName());

        // Dates are shown as four-digit year, month and day joined by dashes; the picker callback
        // below uses the same pattern.
        dateText.setText(DateUtils.formatDate(record.getDate(), "yyyy-MM-dd"));
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PickerDateTimeFragment dialogFragment = new PickerDateTimeFragment();
                // The callback writes the chosen date into both the record and the label, while
                // currentDate hands the picker the present time on each call rather than the
                // record's date.
                dialogFragment.setCallback(new PickerDateTimeFragment.ICallback() {
                    @Override
                    public void pickDated(Date date) {
                        record.setDate(date);
                        dateText.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));
                    }

                    @Override
                    public Date currentDate() {
                        return new Date();
                    }
                });
                dialogFragment.show(getChildFragmentManager(), "PickerDateTimeFragment");
            }
        });

        amountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator always opens at "0" rather than the current amount; its text
                // result is read in the request code 2 branch of onActivityResult.
                new CalculatorBuilder().withTitle(getString(R.string.title_enter_money)).withValue("0").start(AddTransactionActivityFragment.this);
            }
        });

        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category screen receives the record's current type and returns name, icon
                // and Type under request code 12.
                Intent categoryIntent = new Intent(getContext(), AddCategoryActivity.class);
                categoryIntent.putExtra("Type", record.getType());
                startActivityForResult(categoryIntent, 12);
            }
        });

        partText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent compartmentIntent = new Intent(getContext(), ManagerPartActivity.class);
                // The compartment picker gets Type 1 and returns the chosen compartment as JSON in
                // the "obj" extra under request code 10000.
                compartmentIntent.putExtra("Type", 1);
                startActivityForResult(compartmentIntent, 10000);
            }
        });

        camSelectView.setOnClickListener(v -> {
            // Camera capture needs the IsBilling1 flag; then the camera permission is checked,
            // then the login state, and only then capture starts with request code 97.
            if(CacheBase.getInstance().getBoolean("IsBilling1",false)){
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            2);
                } else
                {
                    if((user == null) && (!skippedLogin)){
                        showLoginDialog();
                    }
                    else{
                        startActivityForResult(ImagePicker.getInstance().getCaptureIntent(getContext(), false), 97);
                    }
                }
            }
            else{
                // Without the flag, a premium dialog is shown instead, and its positive button
                // opens the premium screen through launchPremiumV2.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.upgrade_premium_title)
                        .iconRes(R.drawable.ic_premium)
                        .content(R.string.upgrade_to_unlock_attack_file)
                        .positiveText(R.string.upgrade_button)
                        .positiveColorRes(R.color.red)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which){
                                    UpdatePremiumFragment.launchPremiumV2(getContext());
                                }
                            })
                        .negativeText(R.string.skip)
                        .show();
            }
        });

        // Removing the photo first restores the picker row, then clears the image from moreData.
        closePhotoView.setOnClickListener(v -> {
            try{
                photoGroup.setVisibility(View.GONE);
                photoFrontLayout.setVisibility(View.VISIBLE);
                // With a signed-in user and an image whose URL contains the user id, the stored
                // file is deleted first and moreData is cleared only when deleteFile returns true;
                // otherwise it is cleared straight away.
                if((imageFileName != null)
                        && (user != null)
                        && (moreData.getImage().contains(user.getUid()))) {
                    if(FirebaseStorageHelper.getInstance().deleteFile(imageFileName)) {
                        moreData.setImage(null);
                        imageFileName = "";
                    }
                }
                else{
                    moreData.setImage(null);
                    imageFileName = "";
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        });

        // Album pick follows the camera flow but checks WRITE_EXTERNAL_STORAGE, requests it with
        // code 3, and starts the picker with request code 98.
        albumSelectView.setOnClickListener(v -> {
            if(CacheBase.getInstance().getBoolean("IsBilling1",false)){
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3);
                } else {
                    if((user == null) && (!skippedLogin)){
                        showLoginDialog();
                    }
                    else {
                        startActivityForResult(ImagePicker.getInstance().getPickIntent("Select Photo", false), 98);
                    }
                }
            }
            else{
                new MaterialDialog.Builder(getContext())
                        .title(R.string.upgrade_premium_title)
                        .iconRes(R.drawable.ic_premium)
                        .content(R.string.upgrade_to_unlock_attack_file)
                        .positiveText(R.string.upgrade_button)
                        .positiveColorRes(R.color.red)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which){
                                    UpdatePremiumFragment.launchPremiumV2(getContext());
                                }
                            })
                        .negativeText(R.string.skip)
                        .show();
            }
        });

        // The dialog cannot be cancelled and shows an indeterminate progress bar with no title
        // while an upload runs.
        progressDialogBuilder = new MaterialDialog.Builder(getContext())
                .title(null)
                .cancelable(false)
                .content(R.string.please_wait_upload)
                .progress(true, 0);

        // The ad is loaded last, once all views and listeners are in place.
        loadAd(view);
    }

    /**
     * No ad is requested when ads were removed, the IsBilling1 flag is set or IMac.isRewarding()
     * is true; the view only becomes visible after onAdLoaded, and a layout without an adView is
     * skipped.
     */
    private void loadAd(View view) {
        try {
            boolean isRemovedAds = CacheBase.getInstance().getBoolean("ISREMOVEAD", false);
            if(isRemovedAds) {
                return;
            }
            if (CacheBase.getInstance().getBoolean("IsBilling1", false)) {
                return;
            }
            if (IMac.isRewarding()) {
                return;
            }
            adView = (AdView) view.findViewById(R.id.adView);
            if(adView != null) {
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
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored image only for a new record with a non-empty imageFileName; images of
     * edited records are kept.
     */
    public void deleteUploadedImage(){
        if((!isEditing)
                && (imageFileName != null)
                && (imageFileName.length() > 0)) {
            FirebaseStorageHelper.getInstance().deleteFile(imageFileName);
        }
    }

    /**
     * Results are dispatched by request code: the category result needs RESULT_OK, while the
     * calculator and compartment branches do not check resultCode. Every result is then passed on
     * to ImagePicker, which handles the capture and pick codes 97 and 98; an exception in any
     * branch is logged and also skips that forwarding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 12 && resultCode == Activity.RESULT_OK) {

                String name = data.getStringExtra("name");
                String icon = data.getStringExtra("icon");
                // A missing Type extra gives 0.
                int type = data.getIntExtra("Type", 0);

                categoryText.setText(name);
                Glide.with(getContext()).load((Uri.parse("file:///android_asset/categoryicon/" + icon)))
                        .into(categoryIcon);

                record.setType(type);
                record.setCategoryIcon(icon);
                record.setCategoryName(name);

                categoryText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                if (record.getType() == RecordType.EXPENSSE.getValue()) {
                    amountText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    amountText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                }

            } else if (requestCode == 2) {
                if (data != null) {
                    String result = data.getStringExtra("result_calculator");
                    if (result != null) {
                        // Grouping commas are removed before parsing, so "1,250.5" becomes 1250.5,
                        // which is then formatted back into the label and stored in the record.
                        amountValue = Double.parseDouble(result.replace(",", ""));
                        amountText.setText(MoneyUtils.getInstance().formatMoney(amountValue));
                        record.setAmount(amountValue);
                    }
                }
            } else if (requestCode == 10000) {
                String result = data.getStringExtra("obj");
                // The whole compartment is replaced by the deserialized JSON, and its id and name
                // update the record and the label.
                compartment = GsonHelper.createGson().fromJson(result, Compartment.class);
                record.setCompartmentID(compartment.getCompartmentID());
                partText.setText(compartment.getName());
            }
            ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                if((user == null) && (!skippedLogin)){
                    showLoginDialog();
                }
                else{
                    startActivityForResult(ImagePicker.getInstance().getCaptureIntent(getContext(), false), 97);
                }
            }
        }
        else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                if((user == null) && (!skippedLogin)){
                    showLoginDialog();
                }
                else{
                    startActivityForResult(ImagePicker.getInstance().getPickIntent("Select Photo", false), 98);
                }
            }
        }
    }

    /**
     * Returns false without saving when the amount is zero or negative or the category name is
     * missing or empty; each case plays the error animation on its field and shows a toast.
     */
    public boolean saveRecord() {
        if (record.getAmount() <= 0) {
            ViewCommon.playAnimError(amountText);
            Toast.makeText(getContext(), R.string.valid_amout_record, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The category colour is reset to black first, so red left by an earlier failed save is
        // cleared once a category is chosen.
        categoryText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        if (record.getCategoryName() == null || record.getCategoryName().length() == 0) {
            ViewCommon.playAnimError(categoryText);
            categoryText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            Toast.makeText(getContext(), R.string.valid_pick_category_record, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The note and the JSON form of moreData are copied into the record only here, just before
        // the insert whose result is returned.
        record.setNote(noteEdit.getText().toString());
        record.setMore(GsonHelper.createGson().toJson(moreData));
        return RecordDB.getInstance().insert(record);
    }

    @Override
    public void onImageReady(final Uri uri) {
        // The progress dialog is shown before either branch, so both the upload path and the local
        // path have to dismiss it.
        progressDialog = progressDialogBuilder.show();
        if(user != null) {
            // With a signed-in user the image is uploaded: onUploaded dismisses the dialog, and
            // onDownloadUrlReady stores the download URL in moreData and shows it.
            FirebaseStorageHelper.getInstance().uploadImage(uri, new FirebaseStorageHelper.UploadCallback() {
                @Override
                public void onUploaded(String downloadUrl) {
                    Log.e("onUploadSuccessFile", downloadUrl);
                    progressDialog.dismiss();
                }

                @Override
                public void onDownloadUrlReady(String downloadUrl) {
                    Log.e("onResultUri", downloadUrl);
                    moreData.setImage(downloadUrl);
                    // showImage on the next line replaces this value with the last path segment of
                    // the download URL.
                    imageFileName = uri.getLastPathSegment();
                    showImage(Uri.parse(downloadUrl));
                }

                @Override
                public void onProgress(double progress) {
                    Log.e("progress", "" + progress);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    // Firebase storage failures open the network error dialog; any other error
                    // shows a generic toast.
                    if (e instanceof com.google.firebase.storage.StorageException) {
                        showNetworkErrorDialog();
                    } else {
                        Toast.makeText(getContext(), R.string.error_unknow, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else{
            // Without a user the local URI itself is stored and shown, and the dialog is dismissed
            // at once.
            moreData.setImage(uri.toString());
            showImage(uri);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onImageError(final Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Shows the no-internet layout; its Done button only dismisses the dialog.
     */
    void showNetworkErrorDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(null)
                .customView(R.layout.dialog_error_internet, false)
                .show();
        Button btnError = (Button) dialog.getCustomView().findViewById(R.id.btnDone);
        btnError.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Login starts LoginActivity and leaves the dialog open, while Skip sets skippedLogin and
     * dismisses it. The user field is only read in onViewCreated, so this method does not change
     * it.
     */
    void showLoginDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(null)
                .customView(R.layout.dialog_sync_login, false)
                .show();
        View view = dialog.getCustomView();
        TextView loginTextView = (TextView) view.findViewById(R.id.btnLogin);
        TextView skipTextView = (TextView) view.findViewById(R.id.btnSkip);
        loginTextView.setOnClickListener(v -> startActivity(LoginActivity.newIntent(getContext())));
        skipTextView.setOnClickListener(v -> {
            skippedLogin = true;
            dialog.dismiss();
        });
    }

    /**
     * Swaps the picker row for the preview, records the URI's last path segment as imageFileName
     * and loads the image with Glide.
     */
    private void showImage(Uri uri){
        photoGroup.setVisibility(View.VISIBLE);
        photoFrontLayout.setVisibility(View.GONE);
        imageFileName = uri.getLastPathSegment();
        Glide.with(this).load(uri).into(selectedImage);
    }
}
