/*
 * QR scanner: a ZBarView reads codes from the camera, and a result of at least 13 characters is
 * returned to the caller as the "result" extra with RESULT_OK. The camera and spotting start in
 * onStart, stop in onStop, and the view is released in onDestroy. A gallery option decodes a
 * chosen photo instead. It downsamples the photo, packs its pixels into a byte buffer and converts
 * that to a YUV 4:2:0 layout. processData then runs on a background task, and the decoded text is
 * only shown in a toast.
 */
package com.minovel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.minovel.ecovolt.R;
import com.minovel.library.util.Log4j;

public class QrCodeScanActivity extends BaseActionBarActivity implements QRCodeView.Delegate {

    private QRCodeView mQRCodeView;

    /**
     * Request code that marks results coming back from the photo picker in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
        findViewById(R.id.iv_back_qr).setOnClickListener(this);
        findViewById(R.id.tv_photo_qr).setOnClickListener(this);

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on each onStart because onStop stops the camera, so returning to the screen
        // resumes scanning.
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Gives 200 ms of haptic feedback for an accepted code.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log4j.e("result:" + result);
        // Results shorter than 13 characters are ignored; spotting starts again and the activity stays open.
        if (result.length()<13){
            mQRCodeView.startSpot();
            return;
        }
        vibrate();

        // Spotting is restarted before the result is returned and the activity finishes.
        mQRCodeView.startSpot();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        intent.putExtras(bundle);
        QrCodeScanActivity.this.setResult(RESULT_OK, intent);
        QrCodeScanActivity.this.finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_qr:
                finish();
                break;
            case R.id.tv_photo_qr:
                startActivityForResult(new Intent(this, BGAPhotoPickerActivity.class), REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                break;
        }
    }

    /**
     * 处理选择的照片的地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            // Only the first selected photo is decoded.
            final String picturePath = BGAPhotoPickerActivity.getSelectedPhotos(data).get(0);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    Bitmap bm = getDecodeAbleBitmap(picturePath);
                    if (bm == null) {
                        return null;
                    }
                    // 首先取得图片的宽和高
                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    // 存储像素数组
                    int[] pixels = new int[width * height];
                    // Four bytes per pixel to match the RGBA layout that rgba2Yuv420 indexes; the
                    // loop below fills only the first byte of each group.
                    byte[] greypixels = new byte[width * height * 4];
                    // 取得像素数组
                    bm.getPixels(pixels, 0, width, 0, 0, width, height);

                    // Forces alpha to 0xFF and keeps the colour bytes, then stores the low (blue)
                    // byte first of the pixel's four, e.g. 0x80123456 becomes 0xFF123456 and 0x56.
                    for (int j = 0; j < height; j++) {
                        for (int i = 0; i < width; i++) {
                            int position = j * width + i;
                            int r = pixels[position] >> 16 & 0xFF;
                            int g = pixels[position] >> 8 & 0xFF;
                            int b = pixels[position] & 0xFF;
                            int c = 0xFF;
                            // 重新组合ARGB
                            c = c << 8 | r;
                            c = c << 8 | g;
                            c = c << 8 | b;
                            pixels[position] = c;
                            greypixels[4 * position] = (byte) pixels[position];
                        }
                    }
                    // YUV 4:2:0 needs 1.5 bytes per pixel, a full Y plane plus quarter-size U and
                    // V; for example 400x300 gives 180000 bytes.
                    byte[] data = new byte[(int) (bm.getHeight() * bm.getWidth() * 1.5)];
                    rgba2Yuv420(greypixels, data, bm.getWidth(), bm.getHeight());
                    // The decoder runs on the background thread, and its text, or null, reaches
                    // onPostExecute.
                    return mQRCodeView.processData(data, bm.getWidth(), bm.getHeight(), true);
                }

                @Override
                protected void onPostExecute(String result) {
                    // A null or empty result shows a fixed message; otherwise the decoded text
                    // itself is toasted.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(QrCodeScanActivity.this, "\u03b4\ufffd\ufffd\ufffd\u05b6\ufffd\u03ac\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    }
                }

                ;
            }.execute();
        }
    }

    /**
     * 根据图片的本地路径获取相应的解码后的Bitmap，主要是对其进行适当的压缩
     */
    private static Bitmap getDecodeAbleBitmap(String picturePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            // Targets about 400 pixels of height; for example a 1200-pixel-tall image gets a
            // sample size of 3, and one under 400 pixels tall gets 1 instead of 0.
            int sampleSize = options.outHeight / 400;
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(picturePath, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a YUV 4:2:0 buffer from 4-byte pixels: Y takes byte 0 of every pixel, and the
     * interleaved chroma plane takes bytes 1 and 2 of every second pixel on even rows. The bounds
     * checks end a row early instead of overrunning either array.
     */
    public static void rgba2Yuv420(byte[] rgba, byte[] yuv, int w, int h) {

        // Y 平面：每行取每个像素的第一个字节
        for (int i = 0; i < h; i++) {
            int yIndex = i * w;
            for (int j = 0; j < w; j++) {
                if (yIndex < yuv.length && yIndex * 4 < rgba.length) {
                    yuv[yIndex] = rgba[4 * yIndex];
                    yIndex++;
                } else
                    break;
            }
        }
        // UV 交错平面：每两个像素取第二、三个字节
        int size = w * h;
        for (int i = 0; i < h / 2; i++) {
            // Chroma row i starts w bytes past the previous one and samples source row 2i; with w
            // = 4 and i = 1 it starts at byte 33, which is byte 1 of pixel 8, the first pixel of
            // row 2.
            int yuvIndex = size + i * w;
            int rgbaIndex = i * w * 8 + 1;
            for (int j = 0; j < w / 2; j++) {
                if (yuvIndex + 1 < yuv.length && rgbaIndex + 1 < rgba.length) {
                    yuv[yuvIndex] = rgba[rgbaIndex];
                    yuv[yuvIndex + 1] = rgba[rgbaIndex + 1];
                    yuvIndex += 2;
                    // Steps eight bytes, which is two pixels, per chroma pair, so each chroma row
                    // gets w/2 pairs, w bytes in all. As called above, only byte 0 of each pixel
                    // is filled, so the bytes copied here are zeros.
                    rgbaIndex += 8;
                } else
                    break;
            }
        }

    }

}
