/*
 * A small stand-in for the BGAQRCode library's QRCodeView, written from its callers (not the library's code):
 * a camera preview (android.hardware.Camera) whose preview frames go to processData while spotting.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public abstract class QRCodeView extends FrameLayout {
    private static final String TAG = "QRCodeView";

    private final SurfaceView mPreview;
    private final View mScanRect;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    private Delegate mDelegate;
    private boolean mSurfaceReady;
    private boolean mSpotting;
    private boolean mDecoding;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                if (mCamera != null) {
                    mCamera.stopPreview();
                }
            }
        });
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanRect = new ScanRect(context);
        mScanRect.setVisibility(GONE);
        addView(mScanRect, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the back camera; frames are decoded once startSpot has been called.
     */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back-facing camera");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            Camera.Size size = parameters.getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCamera.setDisplayOrientation(90);
            }
            mCamera.setPreviewCallback(mPreviewCallback);
            startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void startSpot() {
        mSpotting = true;
    }

    public void showScanRect() {
        mScanRect.setVisibility(VISIBLE);
    }

    public void stopCamera() {
        mSpotting = false;
        mScanRect.setVisibility(GONE);
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public void onDestroy() {
        stopCamera();
        mHandler.removeCallbacksAndMessages(null);
        mDelegate = null;
    }

    /**
     * Decodes one frame whose first width * height bytes are the luminance plane; null when nothing decodes.
     */
    public abstract String processData(byte[] data, int width, int height, boolean isRetry);

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "start preview failed", e);
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (!mSpotting || mDecoding || data == null) {
                return;
            }
            mDecoding = true;
            final int width = mPreviewWidth;
            final int height = mPreviewHeight;
            new Thread("qrcode-decode") {
                @Override
                public void run() {
                    String result = null;
                    try {
                        result = processData(data, width, height, false);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "decode failed", e);
                    }
                    final String text = result;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDecoding = false;
                            // Spotting goes on after a result; the delegate decides whether to close.
                            if (mSpotting && !TextUtils.isEmpty(text)) {
                                if (mDelegate != null) {
                                    mDelegate.onScanQRCodeSuccess(text);
                                }
                            }
                        }
                    });
                }
            }.start();
        }
    };

    private static class ScanRect extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanRect(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // This is a plain white square, two thirds of the smaller side and centred. The
            // library's scan-box attributes from the layout are not read, and there are no corner
            // marks or moving scan line.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mPaint);
        }
    }
}
