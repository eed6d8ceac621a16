/*
 * Lets the user take or pick a profile photo, crops it square, stores it locally and uploads it.
 * onCreate reads "GET_THE_PICTURE" and launches either the camera, writing to a temp file exposed
 * through FileProvider, or an image picker. onActivityResult passes the returned Uri to the Crop
 * library. The crop result is loaded, scaled to 200 by 200, written to storage and sent
 * Base64-encoded through UserRestService. Every exit through finish puts croppedImage into the
 * launching intent as "bitmapImage" and returns RESULT_OK.
 */
package com.telvarix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvarix.data.rest.UserRestService;
import com.telvarix.util.Telvarix;
import com.telvarix.util.MyStorage;
import com.telvarix.util.Utils;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends Activity {

    /**
     * Holds the application context, assigned in onCreate.
     */
    Context mContext;
    ImageView cropImageView;
    Bitmap croppedImage;
    /**
     * Request codes for the camera and picker launches. The crop result comes back under
     * Crop.REQUEST_CROP instead.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int CHOOSE_PICTURE = 2;
    /**
     * Content Uri of the temp camera file, kept because the camera writes the image to this Uri
     * rather than returning it in the result.
     */
    private Uri outFileUri;
    /**
     * Saved in onSaveInstanceState and read back in onRestoreInstanceState under the two keys
     * below.
     */
    private int mAspectRatioX = 10;
    private int mAspectRatioY = 10;
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt gives 0 for a missing key.
        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cropper);
        mContext = getApplicationContext();
        cropImageView = findViewById(R.id.imgCrop);
        Intent i = getIntent();
        // Without extras nothing is launched and the empty cropper layout stays on screen.
        if (i.getExtras() == null)
            return;
        // A missing key reads as 0, which matches neither case, so nothing is launched.
        int typeImage = i.getExtras().getInt("GET_THE_PICTURE");

        switch (typeImage) {
            case TAKE_PICTURE: {
                // The directory is created before the Uri is built. DeleteTempFile rebuilds this
                // same path to remove the file afterwards.
                String file = MyStorage.getAbsolutePath("user/profile/", mContext) + File.separator + Utils.USER_TEMP_FILE_NAME;
                MyStorage.MakeDirectory("user/profile/", mContext);
                // The authority must match a FileProvider declared for the app. The content Uri
                // lets the camera app write into this app's file.
                outFileUri = FileProvider.getUriForFile(
                        this,
                        "hamamooz1234",
                        new File(file));
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
                startActivityForResult(intent, TAKE_PICTURE);
                break;
            }
            case CHOOSE_PICTURE: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_profile_image)), CHOOSE_PICTURE);
                break;
            }
        }
    }

    /**
     * Returns when offline or when picture is null. Otherwise it compresses to JPEG at quality 50,
     * Base64-encodes and sends the result. All four callbacks are empty, so the upload outcome is
     * not reported.
     */
    protected void UpdateUserImage(Bitmap picture) {
        if (!Telvarix.IsConnected(this)) {
            return;
        }
        if (picture == null)
            return;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] Bytes = outputStream.toByteArray();
        for (int i = 0; i < Bytes.length; i++) {
            Bytes[i] = (byte) (Bytes[i] & 0x00FF);
        }
        // Base64.DEFAULT inserts line breaks into the output, so the text sent is multi-line.
        String pic = Base64.encodeToString(Bytes, Base64.DEFAULT);
        UserRestService userRestService = new UserRestService(this);
        userRestService.UpdateUserPicture(new UserRestService.UpdateUserPictureReady() {
            @Override
            public void onUpdateUserPictureReady(String result) {

            }

            @Override
            public void success(String result) {

            }

            @Override
            public void unAuthorized() {

            }

            @Override
            public void error(int err_code) {

            }
        }, pic);
    }

    /**
     * An IOException from the delete is only printed, and the caller carries on.
     */
    private void DeleteTempFile() {
        String file = MyStorage.getAbsolutePath("user/profile/", mContext) + File.separator + Utils.USER_TEMP_FILE_NAME;
        try {
            MyStorage.DeleteFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // A cancel from the camera, picker or crop screen closes this activity through finish,
        // which still reports RESULT_OK.
        if (resultCode != RESULT_CANCELED) {
            // The picker returns the chosen image Uri in the result data, while the camera result
            // points back to outFileUri.
            if (requestCode == CHOOSE_PICTURE) {
                beginCrop(result.getData());
            } else if (requestCode == TAKE_PICTURE) {
                beginCrop(outFileUri);
            } else if (requestCode == Crop.REQUEST_CROP) {
                // Only a successful crop is processed. Other non-cancel codes leave this screen
                // open.
                if (resultCode == RESULT_OK) {
                    try {
                        Uri output = Crop.getOutput(result);
                        croppedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), output);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        croppedImage.compress(Bitmap.CompressFormat.JPEG, 25, out);
                        // The crop is square, so scaling to 200 by 200 keeps its proportions. For
                        // example, a 600 by 600 crop becomes 200 by 200.
                        croppedImage = Bitmap.createScaledBitmap(croppedImage, 200, 200, true);
                        out.close();
                        saveAndSendImage();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    getIntent().putExtra("bitmapImage", croppedImage);
                    setResult(RESULT_OK);
                    // The temp camera file is deleted after a crop result, whether or not loading
                    // the bitmap succeeded.
                    DeleteTempFile();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Online, it creates the profile directory when the SD card check passes, then writes
     * croppedImage as JPEG quality 30 to a file named by Utils.GetUserFileName. It then uploads
     * and closes the activity. Offline, it only shows a toast and the screen stays open.
     */
    private void saveAndSendImage() {
        if (Telvarix.IsConnected(mContext)) {
            String file = "user/profile/";
            if (MyStorage.CheckSDCardStatus()) {
                if (!MyStorage.IsExists("user/profile/", mContext))
                    MyStorage.MakeDirectory("user/profile/", mContext);
            }
            try {
                file = MyStorage.CreateFile(MyStorage.getAbsolutePath("user/profile/", mContext), Utils.GetUserFileName());
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 30, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            UpdateUserImage(croppedImage);
            this.finish();
        } else
            Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, replacing the
        // previous one. asSquare fixes the crop to a 1:1 frame.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    /**
     * Whatever path closes the activity, the launching intent carries "bitmapImage" with the
     * current croppedImage. This is null when nothing was cropped.
     */
    @Override
    public void finish() {
        getIntent().putExtra("bitmapImage", croppedImage);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
}
