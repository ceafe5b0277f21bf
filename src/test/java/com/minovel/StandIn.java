package com.minovel;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.library.application.SdkApplication;
import com.minovel.library.service.ConnectService;
import com.minovel.manager.DBDeviceManager;
import com.minovel.model.Listinfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.StandInCloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in cloud, the host's part in starting ConnectService, and waiting on the UI. */
public final class StandIn {
    public static final String HEAT = "ACCF23000001";
    public static final String VALVE = "ACCF23000002";
    public static final String HUB = "ACCF23000005";
    public static final String OFFLINE = "ACCF23000006";

    private StandIn() {
    }

    public static StandInCloud startCloud() throws Exception {
        return StandInCloud.start("127.0.0.1", 2026);
    }

    /** Stores a device in the app's database, as adding it once did. */
    public static void store(String mac, String type, String vcode, String name) {
        new DBDeviceManager(RuntimeEnvironment.getApplication()).insert(new Listinfo(mac, type, vcode, name));
    }

    /** Runs the ConnectService that Etopapplication started (Robolectric records it; Android would run it). */
    public static void runConnectService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ConnectService.class, intent).create().startCommand(0, 1);
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY;
            }
        });
    }

    /** Lets the main looper run, in steps of 50 ms, until the condition holds (20 s at the most). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The Home list's group rows as "name: status" lines. */
    public static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_temp)).getText());
        }
        return rows;
    }
}
