/*
 * Keeps one TCP connection to Config.TCP_SERVER_IP on port 2026. A reader thread passes each chunk
 * it receives to TcpResponseHandler as a hex string, and a second thread writes cached packets,
 * resends them and sends heartbeats. onHandleIntent starts the reconnect routine startTcpDeamon
 * and registers a broadcast receiver. Wi-Fi events, server-failure broadcasts, read failures and
 * write failures all lead back to startTcpDeamon after a delay. The static tcpChannelIsReady flag
 * is shared by all of these: the reader sets it once connected and any failure clears it. On
 * disconnect, devices go offline, app status returns to START and "network.disconnect" is
 * broadcast, so the delayed login in startTcpDeamon re-initialises the app.
 */
package com.minovel.library.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.MultiSmartDevice;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.APModeManager;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.Log4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs as an IntentService, so onHandleIntent runs on the service's worker thread, while socket
 * work happens on the two threads this class creates.
 */
public class ConnectService extends IntentService {

    private static final String TAG = "ConnectService";

    Socket socket;
    InputStream inStream;
    OutputStream outStream;
    /**
     * True only while the reader loop holds a connected socket. startTcpDeamon skips reconnecting
     * while it is set, the packet thread idles while it is cleared, and every I/O failure path
     * clears it.
     */
    public static boolean tcpChannelIsReady;
    /**
     * Time of the last Wi-Fi CONNECTED event that triggered a reconnect; with mFLAGDURATION it
     * drops repeats arriving within 2000 ms. Starting at 0 lets the first event through.
     */
    private long mLastFlagTime = 0;

    /**
     * Reader thread; startTcpDeamon checks isAlive() on it to avoid opening a second connection
     * while one is still being read.
     */
    Thread initTcpChanelThread;
    /**
     * Packet-sending thread, created once and never replaced.
     */
    Thread dellPacketThread;
    private long mFLAGDURATION = 2000;


    public ConnectService() {
        super("");
    }

    public ConnectService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * 打开TCP连接
     */
    private void openTcpChannel(){
        try {
            // Any previous socket is closed before a new one is made, so only one connection is
            // held at a time.
            if(socket != null) {
                socket.close();
            }
            socket = new Socket();
            socket.setReuseAddress(true);
            // Connects with a 20 s timeout. On failure the IOException is caught below, leaving a
            // non-null socket whose isConnected() is false, so the reader thread skips its loop
            // and goes straight to the disconnect and startUp path.
            socket.connect(new InetSocketAddress(Config.TCP_SERVER_IP, 2026), 20000);
            if(!socket.isConnected()) {
                Log4j.e("socket连接失败，重新连接");
                socket.connect(new InetSocketAddress(Config.TCP_SERVER_IP, 2026), 20000);
                socket.setReuseAddress(true);
            }
            Log4j.e("socket连接成功");
            inStream = socket.getInputStream();
            outStream = socket.getOutputStream();
        } catch (IOException e) {
            Log4j.e("openTcpChannel Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 开启重连尝试的方法
     */
    private void startTcpDeamon(){
        Log4j.e("startTcpDeamon ..");
        // Returns early when connected or when a reader thread is still running, so triggers from
        // the receiver, write failures and startUp arriving close together do not open parallel
        // sockets.
        if(tcpChannelIsReady || (initTcpChanelThread != null && initTcpChanelThread.isAlive())){
            return;
        }
        Log4j.e("TCP重连");


        //通知APP重连中
        Map<String, SmartDevice> allSmartDevices = DeviceManager.getAllSmartDevices();
        for (String mac : allSmartDevices.keySet()) {
            SmartDevice dev = allSmartDevices.get(mac);
            dev.setStatus(AbstractSmartDevice.DeviceStatus.START);
            if (dev instanceof MultiSmartDevice) {
                List<SmartDevice> smartDevices = ((MultiSmartDevice) dev).getSmartDevices();
                for (int i = 0; i < smartDevices.size(); i++) {
                    SmartDevice smartDevice = smartDevices.get(i);
                    smartDevice.setStatus(AbstractSmartDevice.DeviceStatus.START);
                }
            }
        }


        //重新获取数据管道
        if(initTcpChanelThread != null){
            // Only reached when the old reader thread has ended (guard above), so dropping the
            // reference loses no live thread.
            initTcpChanelThread = null;
        }
        InitTcpChanel();

        //开启处理数据包的线程
        if(dellPacketThread == null){
            dellPacket();
        }

        //初始化成功之后登录数据服务器
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log4j.e("SdkApplication.getInstance().initSmartApp()");
                if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.START) {
                    SdkApplication.getInstance().initSmartApp();
                }
            }
        },3000);

        // The reader thread connects asynchronously, so this logged value may not yet reflect the
        // new connection.
        Log4j.e("tcpChannelIsReady = " + tcpChannelIsReady);
    }

    /**
     * Turns system Wi-Fi events and the two custom actions into reconnects or forced disconnects.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log4j.e("BroadcastReceiver onReceive///////////////////////////");
            if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                Log4j.e("SUPPLICANT_CONNECTION_CHANGE_ACTION");
                intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log4j.e(">>>>>   测试网络变化广播  CONNECTIVITY_CHANGE <<<<<<<<");
            }

            else if(action.equals("network.close")){
                // Closing the socket makes the reader's blocking read fail, which ends that thread
                // and leads it to call startUp. Devices are marked offline right away instead of
                // waiting for that.
                Log4j.e(">>>>>   收到TCP关闭通知  <<<<<<<<");
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                notifyNetworkDisconnect();

            }else if(action.equals("smartdevice.server.fail")){
                // Server initialisation failed: the connection is dropped and the flag cleared so
                // startTcpDeamon's guard passes, and a retry is scheduled 3 s later only if some
                // network is active.
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                tcpChannelIsReady = false;
                Log4j.e("初始化APP失败  等待重新初始化");
                ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                if(info != null) {
                    Log4j.e("移动网络可用");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTcpDeamon();
                        }
                    },3000);
                }
            }

            else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A reconnect is scheduled 2 s later only for a known SSID that is not the
                // device's own access point (APModeManager.SSID), while not connected, and more
                // than 2000 ms after the last such trigger. With events at 0, 1500 and 2500 ms,
                // the 1500 ms event is ignored and the 2500 ms event passes.
                if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    long currentTime = System.currentTimeMillis();
                    long diffTime = currentTime - mLastFlagTime;
                    if (wifiInfo.getSSID() != null
                            && !TextUtils.isEmpty(wifiInfo.getSSID())
                            && !wifiInfo.getSSID().equals("<unknown ssid>")
                            && !wifiInfo.getSSID().contains(APModeManager.SSID)
                            && !tcpChannelIsReady
                            && diffTime > mFLAGDURATION  ) {

                        mLastFlagTime = System.currentTimeMillis();
                        Log4j.e("NETWORK_STATE_CHANGED_ACTION ip = " + wifiInfo.getIpAddress());

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startTcpDeamon();
                            }
                        },2000);
                    }
                }
                else if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    Log4j.e("network is disconnected!!!!!!");
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    cm.getActiveNetworkInfo();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction("network.close");
        intentFilter.addAction("smartdevice.server.fail");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // From Android 13 (TIRAMISU) the receiver is registered as not exported, so other apps
        // cannot send it these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(broadcastReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(broadcastReceiver,intentFilter);
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns
     * whether the active network is connected.
     */
    private boolean isOnNet(Context context) {
        if (context == null) {
            Log4j.e("context is null");
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkOk = false;
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            isNetworkOk = activeNetInfo.isConnected();
            Log4j.e(TAG + "active net info:" + activeNetInfo);
        }
        return isNetworkOk;
    }


    /**
     * Called by the reader thread as its last step. It reconnects only on a connected Wi-Fi
     * network that is not the device's access point; otherwise the next reconnect waits for a
     * Wi-Fi broadcast.
     */
    private void startUp(final Context c){

        boolean isNetworkOk = isOnNet(c);
        Log4j.e("isNetworkOk = " + isNetworkOk);
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        //判断当前是否已经连接上了无线网络
        if (wifiInfo.getSSID() != null
                && !TextUtils.isEmpty(wifiInfo.getSSID())
                && !wifiInfo.getSSID().equals("<unknown ssid>")
                && !wifiInfo.getSSID().contains(APModeManager.SSID)
                && !tcpChannelIsReady
                && isNetworkOk) {

            Log4j.e("ip = " + wifiInfo.getIpAddress());
            // Posted to the main looper because the calling reader thread has no looper. The 3 s
            // delay also lets that thread finish, so startTcpDeamon's isAlive() guard does not
            // stop the reconnect.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log4j.e("startUp");
                    // Device packages are cleared before the new connection starts.
                    PacketManager.removeDevicePackage();
                    startTcpDeamon();
                }
            },3000);
        }
    }


    @Override
    public void onCreate() {

        super.onCreate();


    }


    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {

        Log4j.e("##########################################");
        Log4j.e("unregisterReceiver");

        Log4j.e("##########################################");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * 初始化TCP数据管道的方法
     **/
    private void InitTcpChanel() {
        // Reader thread. It connects, reads until failure or end of stream, and then always runs
        // the disconnect and reconnect steps after the loop.
        initTcpChanelThread = new Thread(new Runnable() {

            @Override
            public void run() {
                openTcpChannel();

                if(socket == null){
                    Log4j.e("tcpChannel or selector is null");
                    return ;
                }

                Log4j.e("Open tcpChannel OK");
                try {

                    // False after a failed connect, in which case the loop never runs.
                    boolean running = socket.isConnected();

                    tcpChannelIsReady = running;

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    byte [] dst ;
                    String hexPacket ;

                    while (running) {

                        // While another thread has cleared the flag, the loop polls every 100 ms
                        // without reading.
                        if(!tcpChannelIsReady){
                            Thread.sleep(100);
                            continue;
                        }

                        try {
                            // Blocks until data arrives; returns -1 when the server closes the
                            // stream.
                            len = inStream.read(buffer);
                        }catch (IOException e){
                            e.printStackTrace();
                            Log4j.e("IOException e");
                            Thread.sleep(500);
                            tcpChannelIsReady = false;
                            running = false;
                            // nothing was read, do not dispatch the previous buffer again
                            len = -1;
                        }
                        Log4j.e("len = " + len);

                        if(len == Integer.MAX_VALUE){
                            Thread.sleep(500);
                        }else if(len <= 0){
                            Thread.sleep(1000);
                            running = false;
                        }else{
                            // Only the len bytes actually read are copied, so bytes left in the
                            // buffer from an earlier, longer read are not sent on. Each read is
                            // dispatched as received, with no message framing.
                            dst = new byte[len];
                            System.arraycopy(buffer, 0, dst, 0, len);
                            hexPacket = HexHelper.bytesToHexString(dst, dst.length);

                            TcpResponseHandler.handleTcpResponse(ConnectService.this, hexPacket);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log4j.e("Exception receive = " + e.getMessage());
                }

                Log4j.e("NioService stop..");
                // Reached however the loop ends, so the flag is cleared and devices are always
                // marked offline before reconnecting.
                tcpChannelIsReady = false;
                try {
                    socket.shutdownInput();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                notifyNetworkDisconnect();

                //重连处理
                startUp(ConnectService.this);
            }
        });
        initTcpChanelThread.start();
    }

    /**
     * Only top-level devices are set to OFFLINE here; children of a MultiSmartDevice keep their
     * status.
     */
    private void notifyNetworkDisconnect() {
        //通知设备下线
        Map<String, SmartDevice> allSmartDevices = DeviceManager.getAllSmartDevices();
        for (String mac : allSmartDevices.keySet()) {
            SmartDevice smartDevice = allSmartDevices.get(mac);
            smartDevice.setStatus(AbstractSmartDevice.DeviceStatus.OFFLINE);
        }

        //App需要重新初始化了
        Constants.APP_TOKEN = "00000000";
        Config.SERVER_MAC = "000000000000";
        SdkApplication.getInstance().setAppStatus(SdkApplication.AppStatus.START);

        //发送广播告诉APP
        Intent intent = new Intent("network.disconnect");
        sendBroadcast(intent);

    }

    /**
     * 处理缓存数据包线程
     */
    private void dellPacket() {
        // Runs for the life of the process. It checks the flag every 500 ms while disconnected and
        // every 100 ms otherwise.
        dellPacketThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while(true){
                    if(!tcpChannelIsReady){
                        try {
                            Thread.sleep(500);
                            Log4j.e("dellPacket:tcpChannelIsReady="+tcpChannelIsReady);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log4j.e("sleep1000 InterruptedException");
                        }
                        continue ;
                    }

                    long nowTime = System.currentTimeMillis() ;
                    long minusMils = nowTime - SdkApplication.getInstance().mLastBeatTime;
                    // Sends a heartbeat once more than 30 s have passed since mLastBeatTime and
                    // the app is READY. With the last beat at 0 ms, a check at 30,001 ms sends
                    // one.
                    if ( minusMils > 30*1000 && SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY ) {
                        SdkApplication.getInstance().heartBeat();
                    }

                    Map<String, RetainPacket> allcachedPackets = PacketManager.getAllCachedPacket();

                    if(!allcachedPackets.isEmpty()){
                        Set<String> keySet = allcachedPackets.keySet();
                        Iterator<String> keyIterator = keySet.iterator();

                        while(keyIterator.hasNext()){
                            String key = keyIterator.next();
                            RetainPacket packet = allcachedPackets.get(key);

                            if(packet == null){
                                continue;
                            }
                            long currentTimeMillis = System.currentTimeMillis();
                            long prevSendTime = packet.getPrevSendTime();
                            long timePlus = currentTimeMillis - prevSendTime;
                            // A prevSendTime of 0 marks a packet never sent: it is written now and
                            // counted as one send.
                            if(prevSendTime == 0){
                                packet.setPrevSendTime(currentTimeMillis);
                                packet.setCountSent(1);
                                sendTcpPacket(packet.getHexPacket());
                            }else if(timePlus>6000){
                                int countSent = packet.getCountSent();
                                boolean pushPacket = packet.isPushPacket();
                                if((countSent<2) && !pushPacket){
                                    Log4j.e("dellPacket重发数据包");
                                    byte [] hexPacket = packet.getHexPacket();
                                    if(socket == null ||socket.isClosed()){
                                        Log4j.e("TCP is closed!!");
                                        tcpChannelIsReady = false;
                                        // Stops this pass over the cache; the remaining packets
                                        // are handled on a later pass.
                                        break;
                                    }
                                    String hexString = HexHelper.bytesToHexString(hexPacket, hexPacket.length);
                                    try {
                                        outStream.write(hexPacket, 0, hexPacket.length);
                                        outStream.flush();
                                    } catch (IOException e) {
                                        Log4j.e("发送TCP包失败"+e.getMessage());
                                        Log4j.e("失败数据包内容 = " + hexString);
                                        e.printStackTrace();
                                        tcpChannelIsReady = false;
                                        notifyNetworkDisconnect();
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startTcpDeamon();
                                            }
                                        }, 2000);
                                        Log4j.e("sendTcpPacket IOException1");
                                    }catch (Exception e){
                                        Log4j.e("sendTcpPacket IOException2");
                                        e.printStackTrace();
                                    }

                                    // Time and count are updated even when the write failed, so a
                                    // failed resend still counts toward the limit of 2.
                                    packet.setPrevSendTime(currentTimeMillis);
                                    packet.setCountSent(++countSent);
                                }else{
                                    Log4j.e("dellPacket重发失败");
                                    // Removing through the key-set iterator deletes the entry from
                                    // the cached-packet map while it is being iterated.
                                    keyIterator.remove();

                                    if(packet.getPackObserver() != null){
                                        packet.getPackObserver().notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);
                                    }
                                }
                            }
                        }
                    }

                    // 100 ms between passes sets the timing precision of the 6000 ms and 30 s
                    // checks above.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log4j.e("sleep100 InterruptedException");
                    }
                }
            }
        });
        dellPacketThread.start();
    }

    /**
     * Writes the whole packet and flushes. A closed or absent socket only clears the flag, with no
     * reconnect scheduled here.
     */
    private void sendTcpPacket(byte[] hexPacket) {
        if(socket == null || socket.isClosed()){
            Log4j.e("TCP is closed!!");
            tcpChannelIsReady = false;
            return ;
        }
        String hexPacketStr = HexHelper.bytesToHexString(hexPacket, hexPacket.length);
        try {
            outStream.write(hexPacket, 0, hexPacket.length);
            outStream.flush();
        } catch (IOException e) {
            Log4j.e("发送TCP包失败" + e.getMessage());
            Log4j.e("失败数据包内容 = " + hexPacketStr);
            e.printStackTrace();
            // A write failure disconnects everything and schedules startTcpDeamon 2 s later on the
            // main looper, because the packet thread that calls this has no looper of its own.
            tcpChannelIsReady = false;
            notifyNetworkDisconnect();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTcpDeamon();
                }
            }, 2000);
            Log4j.e("sendTcpPacket IOException1");
        }catch (Exception e){
            Log4j.e("sendTcpPacket IOException2");
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        Log4j.e("onHandleIntent");
        Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        // The connection is started before the receiver is registered, so Wi-Fi events arriving
        // during that first attempt are not received.
        startTcpDeamon();
        registerBroadcastReceiver();
    }

}
