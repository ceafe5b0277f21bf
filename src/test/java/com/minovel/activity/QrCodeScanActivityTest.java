/*
 * Exercises QrCodeScanActivity in two ways. The camera test connects to the cloud, walks from Home
 * through Add Device to the scanner, and reaches QRCodeView's private camera by reflection. It
 * then pushes built NV21 preview frames into the camera's callback: a frame holding a short code
 * must leave the scanner open, while the full code closes it. That result, handed back to Add
 * Device, stores the device. The photo test goes through the photo picker instead and checks the
 * decoded text in a toast. Both tests reach the scanner through addDevice and openScanner, which
 * set the Wi-Fi scan and camera permission first.
 */
package com.minovel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ExpandableListView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.manager.DBDeviceManager;
import com.mining.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Adding a thermostat from its QR code: camera frames, and a photo picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanActivityTest {
    private static final String CODE = "ACCF23000007,00000102,5A3C91E2B407";

    @Test
    public void cameraFrameWithTheCodeAddsTheDeviceAfterAShortCodeIsPassedOver() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.runConnectService();
            Context app = RuntimeEnvironment.getApplication();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
            home.findViewById(R.id.iv_menu).performClick();
            AddDeviceActivity add = addDevice(shadowOf(home).getNextStartedActivity());
            IntentForResult scanIntent = openScanner(add);
            QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class, scanIntent.intent).setup().get();
            // mCamera is private in QRCodeView; reflection gives the test the Camera whose shadow
            // can invoke the preview callback directly.
            Field field = QRCodeView.class.getDeclaredField("mCamera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(scan.findViewById(R.id.zbarview));

            shadowOf(camera).invokePreviewCallback(frame(camera, "ACCF23"));
            // The log line proves the short code was decoded, so the assertion below shows that
            // decoding it alone does not close the scanner.
            StandIn.waitFor("the short code", () -> ShadowLog.getLogsForTag("Log4j").stream()
                    .anyMatch(item -> item.msg.equals("result:ACCF23")));
            assertFalse(scan.isFinishing());
            byte[] frame = frame(camera, CODE);
            // The frame is fed again on every poll, so the wait does not hang on any single frame
            // being decoded; it ends once the scanner is finishing.
            StandIn.waitFor("the code", () -> {
                shadowOf(camera).invokePreviewCallback(frame);
                return scan.isFinishing();
            });

            // Robolectric does not pass results between activities by itself, so the scanner's
            // result code and intent are handed to Add Device here.
            shadowOf(add).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            StandIn.waitFor("the device on Home", () -> StandIn.rows(list).size() == 1);
            // The stored row for the code's first comma-separated field must carry its last field
            // as vcode.
            assertEquals("5A3C91E2B407", new DBDeviceManager(home).getListinfo("ACCF23000007").vcode);
            StandIn.waitFor("Add Device closes", add::isFinishing);
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void photoWithTheCodeIsDecoded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class,
                openScanner(addDevice(new Intent(app, AddDeviceActivity.class))).intent).setup().get();
        scan.findViewById(R.id.tv_photo_qr).performClick();
        IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        // The picker's answer is later delivered to the scanner under this same request code.
        assertEquals(666, pick.requestCode);
        Activity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, pick.intent).setup().get();

        File photo = new File(app.getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            EncodingHandler.createQRCode(CODE, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's own next started activity is answered with the file Uri of the PNG; the
        // picker's result is then relayed to the scanner.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(scan).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The scanner reports the decoded text in a toast, so the wait compares the latest toast
        // with the full code.
        StandIn.waitFor("the decoded photo", () -> CODE.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Add Device on a phone whose last Wi-Fi scan found nothing (a phone gives an empty list, Robolectric null). */
    private static AddDeviceActivity addDevice(Intent intent) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    /** The QR button with the camera permission granted. */
    private static IntentForResult openScanner(AddDeviceActivity add) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.btn_qrcode).performClick();
        return shadowOf(add).getNextStartedActivityForResult();
    }

    /** An NV21 preview frame of the camera's size: the QR code of the text on white. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn as the largest square that fits the preview, placed at the top-left
        // corner.
        int side = Math.min(size.width, size.height);
        int[] pixels = new int[side * side];
        EncodingHandler.createQRCode(text, side).getPixels(pixels, 0, side, 0, 0, side, side);
        // NV21 holds width × height luma bytes followed by half as many interleaved chroma bytes;
        // a 640 × 480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma starts at 0xFF, white, and the next line sets chroma to 128, neutral, so everything
        // outside the code reads as plain white.
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i goes to row i / side and column i % side of the luma plane, whose rows are
            // width bytes long; with side 480 and width 640, i = 481 lands at 641. The cast keeps
            // the low byte of the ARGB value, its blue channel, which is 0 for black and 0xFF for
            // white.
            nv21[(i / side) * size.width + i % side] = (byte) pixels[i];
        }
        return nv21;
    }
}
