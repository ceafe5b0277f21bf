package com.minovel.library.application;

import android.content.Context;
import android.content.Intent;

import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.Log4j;

/**
 * The app's session with the cloud server: login, heartbeat and the application Context that
 * broadcasts go through.
 */
public class SdkApplication {
    /** The DEVICEMAC of the app's own packets. */
    private static final String APP_MAC = "000000000000";

    public enum AppStatus { START, READY }

    /** Set while no user has been added yet. */
    public static boolean SDK_NO_USERS;

    private static SdkApplication instance;

    /** When the last heartbeat was queued (or the login answered). */
    public long mLastBeatTime;
    private volatile AppStatus appStatus = AppStatus.START;
    private Context context;

    private SdkApplication() {
    }

    /** The singleton; keeps the application Context of the given one. */
    public static synchronized SdkApplication getInstance(Context context) {
        SdkApplication app = getInstance();
        app.context = context.getApplicationContext();
        return app;
    }

    public static synchronized SdkApplication getInstance() {
        if (instance == null) {
            instance = new SdkApplication();
        }
        return instance;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(AppStatus appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * Queues the login. Its reply sets APP_TOKEN and SERVER_MAC, makes the app READY, broadcasts
     * tcpchanel.ok and starts every device; a refused or unanswered login broadcasts
     * smartdevice.server.fail.
     */
    public void initSmartApp() {
        queue(DataPacketFactory.createRetainPacket(APP_MAC, Command.LOGIN, DataPacketFactory.MASTER, "",
                new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object result) {
                        String data = result.toString();
                        if (data.length() < 20) {
                            notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);
                            return;
                        }
                        Constants.APP_TOKEN = data.substring(0, 8);
                        Config.SERVER_MAC = data.substring(8, 20);
                        appStatus = AppStatus.READY;
                        mLastBeatTime = System.currentTimeMillis();
                        Log4j.e("login ok, server " + Config.SERVER_MAC);
                        broadcast("tcpchanel.ok");
                        for (SmartDevice device : DeviceManager.getAllSmartDevices().values()) {
                            device.start();
                        }
                    }

                    @Override
                    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                        Log4j.e("login failed");
                        broadcast("smartdevice.server.fail");
                    }
                }));
    }

    /** Queues a heartbeat, sent once. */
    public void heartBeat() {
        RetainPacket beat = DataPacketFactory.createRetainPacket(APP_MAC, Command.HEARTBEAT,
                DataPacketFactory.MASTER, "", null);
        beat.setPushPacket(true);
        queue(beat);
        mLastBeatTime = System.currentTimeMillis();
    }

    private static void queue(RetainPacket packet) {
        PacketManager.putTcpPacket(packet.getMac() + packet.getSecondCmd() + packet.getCmd(), packet);
    }

    private void broadcast(String action) {
        if (context != null) {
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        }
    }
}
