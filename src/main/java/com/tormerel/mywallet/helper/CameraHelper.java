/*
 * Builds the two intents used to obtain a picture: a chooser for any image from the gallery, and a
 * camera capture that writes into a new file. Capture first creates a uniquely named JPEG in the
 * app's external Pictures directory, records its absolute path in the shared singleton, and hands
 * the camera a FileProvider content URI for it. A caller reads getImagePath after the camera
 * returns to find the photo, so createCameraIntent must run before that read. If no camera app
 * resolves or the file cannot be created, the plain capture intent is returned without an output
 * URI.
 */
package com.tormerel.mywallet.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraHelper {
    /**
     * Eagerly created single instance; imagePath and imageName are overwritten by each capture, so
     * only the most recent file is remembered.
     */
    private static CameraHelper instance = new CameraHelper();
    String imagePath;
    String imageName;

    public static CameraHelper getInstance() {
        return instance;
    }

    public Intent createGalleryIntent(String chooserTitle) {
        Intent getIntent = new Intent();
        getIntent.setType("image/*");
        getIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Wraps the GET_CONTENT request in a system chooser with the given title so the user picks
        // which app supplies the image.
        return Intent.createChooser(getIntent, chooserTitle);
    }

    public File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String imageFileName="JPEG_"+timeStamp+"_";

        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Log.e("create",storageDir.getAbsolutePath());

        // createTempFile inserts random characters between prefix and suffix, so two calls within
        // the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remembered so the caller can locate the photo later, since the camera is given a content
        // URI rather than this path.
        this.imagePath=image.getAbsolutePath();
        return image;
    }
    public String getImagePath(){
        return imagePath;
    }
    public Intent createCameraIntent(Context context) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture; then the intent is
        // returned without an output file.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(context);
            } catch (IOException e) {
                e.printStackTrace();
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared with that authority,
                // otherwise getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(context,
                        "com.tormerel.mywallet.android.fileprovider",
                        photoFile);
                // Keeps the file-name part of the content URI.
                imageName=photoURI.getLastPathSegment();
                // EXTRA_OUTPUT tells the camera app to write the full-size photo into this URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    // on API 21 and lower, grant the permission to all
                    // resolving apps for the uri ahead of time.
                    List<ResolveInfo> resInfoList =
                            context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The flags on the intent itself also carry the grant to whichever app finally
                    // handles it.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                return takePictureIntent;
            }
        }

        return takePictureIntent;
    }

}
