package com.minovel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import standin.cloud.StandInCloud;

import static android.os.Looper.getMainLooper;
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
            LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    shadowOf(logo).getNextStartedActivity()).setup().get();
            home.findViewById(R.id.iv_menu).performClick();
            AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ShadowActivity.IntentForResult scanIntent = openScanner(add);
            QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class, scanIntent.intent).setup().get();
            Field field = QRCodeView.class.getDeclaredField("mCamera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(scan.findViewById(R.id.zbarview));

            shadowOf(camera).invokePreviewCallback(frame(camera, "ACCF23"));
            StandIn.waitFor("the short code", () -> logged("result:ACCF23"));
            assertFalse(scan.isFinishing());
            byte[] frame = frame(camera, CODE);
            StandIn.waitFor("the code", () -> {
                shadowOf(camera).invokePreviewCallback(frame);
                return scan.isFinishing();
            });
            assertEquals(CODE, shadowOf(scan).getResultIntent().getStringExtra("result"));

            shadowOf(add).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            StandIn.waitFor("the device on Home", () -> StandIn.rows(list).size() == 1);
            System.out.println("Home: " + StandIn.rows(list));
            assertEquals("5A3C91E2B407", new DBDeviceManager(home).getListinfo("ACCF23000007").vcode);
            StandIn.waitFor("Add Device closes", add::isFinishing);
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void photoWithTheCodeIsDecoded() throws Exception {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class, openScanner(add).intent)
                .setup().get();
        scan.findViewById(R.id.tv_photo_qr).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(666, pick.requestCode);
        Activity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, pick.intent).setup().get();

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            EncodingHandler.createQRCode(CODE, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(scan).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StandIn.waitFor("the decoded photo", () -> CODE.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The QR button with the camera permission granted. */
    private static ShadowActivity.IntentForResult openScanner(AddDeviceActivity add) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.btn_qrcode).performClick();
        return shadowOf(add).getNextStartedActivityForResult();
    }

    /** An NV21 preview frame of the camera's size showing a QR code of the text, white around it. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        Bitmap code = EncodingHandler.createQRCode(text, side);
        int[] pixels = new int[side * side];
        code.getPixels(pixels, 0, side, 0, 0, side, side);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                nv21[(top + y) * size.width + left + x] = (byte) (pixels[y * side + x] & 0xFF);
            }
        }
        return nv21;
    }

    private static boolean logged(String message) {
        for (LogItem item : ShadowLog.getLogsForTag("Log4j")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
