/*
 * Drives picking or shooting a photo and then cropping it with uCrop, delivering the cropped image
 * URI through a callback. init binds the singleton to a fragment or an activity; the host starts
 * the intent from getPickIntent or getCaptureIntent, which also choose compact or wide crop sizes,
 * and forwards its onActivityResult here. Request code 98 is handled as a gallery result and 97 as
 * a camera result, using the file path CameraHelper recorded. Both start a crop into a timestamped
 * file in the app's external cache directory, and the crop result or error is passed to the
 * registered callback.
 */
package com.tormerel.mywallet.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.tormerel.mywallet.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ImagePicker {
    /**
     * Replaced by each init call, so the last bound fragment or activity receives later crop
     * results.
     */
    private static ImagePicker instance;
    private Fragment fragment;
    private Activity activity;
    private Context context;
    private ImagePickerCallback callback;
    /**
     * Set by whichever intent getter ran last and read when the crop starts, so it must be set
     * before the result comes back.
     */
    private boolean compact = true;
    private boolean enabled = false;

    /**
     * Only one of activity or fragment is set per instance; startCrop checks the fragment first.
     */
    private ImagePicker(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private ImagePicker(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public static void init(final Context context, final Fragment fragment) {
        instance = new ImagePicker(context, fragment);
    }

    public static void init(final Context context, final Activity activity) {
        instance = new ImagePicker(context, activity);
    }


    public static ImagePicker getInstance() {
        if (instance == null) {
            throw new NullPointerException("Not init NSEasyImage");
        }

        return instance;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /**
     * The host must start this intent with request code 98 for onActivityResult to treat the
     * result as a gallery pick.
     */
    public Intent getPickIntent(String title, boolean isCompact) {
        this.compact = isCompact;
        return CameraHelper.getInstance().createGalleryIntent(title);
    }

    /**
     * The host must start this intent with request code 97; the photo's location comes from
     * CameraHelper, not from the result intent.
     */
    public Intent getCaptureIntent(Context context, boolean isCompact) {
        this.compact = isCompact;
        return CameraHelper.getInstance().createCameraIntent( context);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == 98) {
            // For a gallery pick the chosen image arrives as the result intent's data URI.
            Uri uri = data.getData();
            // Crop output goes under <external storage>/Android/data/<package>/cache.
            File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/cache");
            // The millisecond timestamp keeps each crop target name distinct.
            String cropName = "/temp_crop_file_" + System.currentTimeMillis() + ".png";
            if (!file.isDirectory()) {
                // If the directory is missing and cannot be created, no crop starts and no
                // callback fires.
                if (file.mkdirs()) {
                    startCrop(uri, new File(file.getPath() + cropName));
                }
            } else {
                startCrop(uri, new File(file.getPath() + cropName));
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 97) {
            // The camera wrote into the file CameraHelper.createImageFile created, so its recorded
            // path is the crop source.
            Log.e("path", CameraHelper.getInstance().getImagePath());
            File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/cache");
            String cropName = "/temp_crop_file_" + System.currentTimeMillis() + ".png";
            if (!file.isDirectory()) {
                if (file.mkdirs()) {
                    startCrop(Uri.fromFile(new File(CameraHelper.getInstance().getImagePath())), new File(file.getPath() + cropName));
                }
            } else {
                startCrop(Uri.fromFile(new File(CameraHelper.getInstance().getImagePath())), new File(file.getPath() + cropName));
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // UCrop.getOutput returns the destination URI given to the crop, i.e. the temp file
            // built above.
            Uri extra = UCrop.getOutput(data);
            if (callback != null)
                callback.onImageReady(extra);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable ex = UCrop.getError(data);
            if (callback != null) {
                callback.onImageError(ex);
            }
        }
    }

    private void startCrop(Uri uri, File toCrop) {
        int sizeW, sizeH;
        // Compact crops are limited to 250 × 250; otherwise the output is limited to 850 × 450.
        if (compact) {
            sizeW = 250;
            sizeH = 250;
        } else {
            sizeW = 850;
            sizeH = 450;
        }

        // The 3:2 ratio is only the starting frame, since configureCrop enables free-style
        // cropping.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(toCrop))
                .withAspectRatio(3.0F, 2.0F)
                .withMaxResultSize(sizeW, sizeH);


        uCrop = configureCrop(uCrop);
        if (fragment != null) {
            // The fragment variant returns the crop result to the fragment's onActivityResult with
            // UCrop.REQUEST_CROP.
            uCrop.start(context, fragment, UCrop.REQUEST_CROP);

        } else if (activity != null) {
            uCrop.start(activity, UCrop.REQUEST_CROP);
        }

    }

    private UCrop configureCrop(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // Compact mode hides uCrop's bottom controls.
        options.setHideBottomControls(compact);
        options.setToolbarTitle(context.getString(R.string.edit_photo));
        // The cropped image is compressed as JPEG.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(context, R.color.colorPrimary));
        options.setFreeStyleCropEnabled(true);

        uCrop.withOptions(options);

        return uCrop;
    }

    /**
     * onImageReady receives the cropped file's URI; onImageError receives uCrop's error, possibly
     * null if none was attached.
     */
    public interface ImagePickerCallback {
        void onImageReady(Uri imageUri);
        void onImageError(Throwable ex);
    }



}
