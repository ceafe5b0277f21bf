/*
 * A small stand-in for the BGAPhotoPicker library's BGAPhotoPickerActivity, written from its callers (not the
 * library's code): it hands on to the system's image picker and returns the chosen image as a file path.
 */
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BGAPhotoPickerActivity extends Activity {
    private static final String TAG = "BGAPhotoPickerActivity";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    private static final int REQUEST_CODE_PICK = 1;

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // Launch extras such as a maximum count are ignored, and at most one path comes back,
        // whereas the library's own photo grid allows several.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no image picker", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = toPath(data.getData());
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> photos = new ArrayList<String>();
            photos.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, photos));
        }
        finish();
    }

    /**
     * A file Uri gives its own path; any other Uri is copied into the cache directory.
     */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every non-file pick shares this one cache file, so each pick overwrites the file behind
        // the previously returned path.
        File file = new File(getCacheDir(), "picked_photo");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }
}
