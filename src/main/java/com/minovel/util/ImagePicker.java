package com.minovel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user choose a picture with the system's image picker and hands it back as a Bitmap,
 * scaled down to icon size (at most ICON_SIZE pixels on its longer side).
 * The activity forwards its onActivityResult to onImagePickResult.
 */
public class ImagePicker {

    public interface ImagePickerListener {
        void onPickImage(Bitmap bitmap);
    }

    private static final String TAG = "ImagePicker";
    private static final int REQUEST_PICK_IMAGE = 0x1A1;
    private static final int ICON_SIZE = 256;

    private Activity activity;
    private ImagePickerListener listener;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * mac names the device whose icon is picked; the picked image does not depend on it.
     */
    public void setImagePickerListener(ImagePickerListener listener, String mac) {
        this.listener = listener;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no image picker", e);
        }
    }

    /**
     * Decodes the picked image (a content or file Uri) and passes it to the listener. Other
     * request codes, a cancelled pick, or an image that cannot be read are ignored.
     */
    public void onImagePickResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = decode(data.getData());
        if (bitmap == null) {
            Log.e(TAG, "cannot decode " + data.getData());
            return;
        }
        if (listener != null) {
            listener.onPickImage(bitmap);
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(uri, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return scale(decodeStream(uri, options));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / (sample * 2) >= ICON_SIZE && height / (sample * 2) >= ICON_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= ICON_SIZE) {
            return bitmap;
        }
        float factor = (float) ICON_SIZE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * factor)),
                Math.max(1, Math.round(height * factor)), true);
    }
}
