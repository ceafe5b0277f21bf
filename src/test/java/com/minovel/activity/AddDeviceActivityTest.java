/*
 * Drives AddDeviceActivity through Robolectric against the local cloud from StandIn.startCloud: a
 * Wi-Fi add opened from Home, an add that times out, and the QR scan path. The first two share
 * startAddDevice, which fakes the phone's Wi-Fi, presses Home's add button, submits a password and
 * then runs any BindService the activity started, because Robolectric only records service starts.
 * Each cloud test stops the cloud in finally, so the next test can bind the same port again.
 */
package com.minovel.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.interfaces.CommValue;
import com.minovel.library.service.BindService;
import com.minovel.manager.DBDeviceManager;
import com.minovel.widget.SelfDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Collections;

import standin.cloud.StandInCloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a thermostat over Wi-Fi: SmartLink, one-key and AP mode against the stand-in's waiting thermostat. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    /**
     * MAC of the device being added; the QR codes, the cloud lookup and the database check all use
     * it.
     */
    private static final String NEW = "ACCF23000007";

    @Test
    public void wifiAddEndsWithTheNewDeviceOnHome() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            // Logs in before Home is built; runConnectService waits for AppStatus READY.
            StandIn.runConnectService();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent()).setup().get();
            AddDeviceActivity add = startAddDevice(home);
            // The SSID field shows the network name without the quotes Android puts around it.
            assertEquals("HomeNet", ((TextView) add.findViewById(R.id.edt_ssid)).getText().toString());

            final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            // Nothing is stored beforehand, so the single row must be the newly added device once
            // its temperature arrives.
            StandIn.waitFor("the new valve on Home", () -> StandIn.rows(list).toString().contains("18"));
            assertEquals("[Radiator: 18.0°C]", StandIn.rows(list).toString());
            StandIn.waitFor("Add Device closes", add::isFinishing);
            // The add also writes the device to the database with this type.
            assertEquals("00000102", new DBDeviceManager(home).getListinfo(NEW).type);
        } finally {
            cloud.stop();
        }
    }

    /** AddDeviceUtil gives up after 120 s by System.currentTimeMillis: instrumented, it reads Robolectric's clock. */
    @Test
    @Config(instrumentedPackages = "com.minovel.library.util")
    public void noAnswerInTimeGivesTheFailToast() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            // With waitingAdd false on the new MAC's thermostat, the add has to run out its time
            // limit.
            cloud.thermostat(NEW, null).waitingAdd = false;
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent()).setup().get();
            AddDeviceActivity add = startAddDevice(home);
            // 121 s of looper time passes the 120 s limit by one second.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(121));
            StandIn.waitFor("the fail toast", () -> add.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog must be a SelfDialog and already closed by the failure, while
            // the activity stays open.
            assertTrue(progress instanceof SelfDialog && !progress.isShowing());
            assertFalse(add.isFinishing());
        } finally {
            cloud.stop();
        }
    }

    /** A denied camera opens no scanner; a short code gives the fail toast; a full one is told to this app alone. */
    @Test
    public void qrButtonAndScannedCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted and the scan list emptied, as in startAddDevice, but the camera is
        // not yet granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.<ScanResult>emptyList());
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, new Intent(app, AddDeviceActivity.class)).setup().get();
        add.findViewById(R.id.btn_qrcode).performClick();
        // Without the camera permission, the framework sends the permission request as a start for
        // result under RC_CAMERA_PERM.
        assertEquals(CommValue.RC_CAMERA_PERM, shadowOf(add).getNextStartedActivityForResult().requestCode);
        add.onRequestPermissionsResult(CommValue.RC_CAMERA_PERM, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing, so no scanner opens.
        assertNull(shadowOf(add).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.btn_qrcode).performClick();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        // Two comma-separated fields are too few and give the fail toast.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ACCF23000007,0000"));
        assertEquals(add.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btn_qrcode).performClick();
        scan = shadowOf(add).getNextStartedActivityForResult().intent;
        // Three fields succeed; the newest broadcast must carry the success action and be
        // addressed to this app's package only.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", NEW + ",00000102,5A3C91E2B407"));
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.smarthome.action_add_device_qr_success", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
    }

    /** Home as the splash starts it. */
    private static Intent homeIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    /**
     * Home's add button, the phone on Wi-Fi "HomeNet" with no device AP in range (a phone's empty scan list;
     * Robolectric's default is null), then the Wi-Fi add with its password.
     */
    private static AddDeviceActivity startAddDevice(HomeActivity home) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID carries the double quotes Android puts around network names.
        shadowOf(wifi).setSSID("\"HomeNet\"");
        ShadowWifiManager wifiManager = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wifiManager.setConnectionInfo(wifi);
        wifiManager.setScanResults(Collections.<ScanResult>emptyList());
        home.findViewById(R.id.iv_menu).performClick();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edt_psw)).setText("secret12");
        add.findViewById(R.id.btn_airstart).performClick();
        Intent bind;
        // Drains every recorded service start; each BindService start is created and given one
        // start command, and the others are dropped.
        while ((bind = shadowOf(app).getNextStartedService()) != null) {
            if (bind.getComponent().getClassName().equals(BindService.class.getName())) {
                Robolectric.buildService(BindService.class, bind).create().startCommand(0, 1);
            }
        }
        return add;
    }
}
