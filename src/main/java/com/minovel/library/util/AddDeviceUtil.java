/*
 * Adds a device to Wi-Fi by running two provisioning routes at once. One is a multicast smart-link
 * broadcast of the SSID and password. The other joins the device's own access point, broadcasts a
 * credentials packet over UDP, then rejoins the home network and polls over TCP until the device
 * answers. A single BroadcastReceiver, registered in the constructor, turns device feedback and
 * TCP channel state into volatile flags, and the UDP loop thread, the AP Timer task, the query
 * thread and the smart-link callbacks read those flags to decide when to stop. Progress, failure
 * and success leave the class only as broadcast intents; callers construct, call add, and call
 * stop to end the loops and unregister the receiver.
 */
package com.minovel.library.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.minovel.library.R;
import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.service.BindService;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceUtil {
    public static int mType;
    private Context mContext;
    private String ssidFieldTxt;
    private String passwdText;
    private ISmartLinker mSmartLink;
    /**
     * Set by onCompleted; it unlocks the last progress band, which climbs to 80.
     */
    private volatile boolean isCompleted = false;
    /**
     * Set by stop() and cleared by add(); the UDP loop, the query thread and the AP timer task
     * each check it on their next pass rather than being interrupted.
     */
    private volatile boolean IsStop;
    /**
     * Chooses when sendByEasylink starts: for a hub right after the smart link starts, otherwise
     * from onCompleted.
     */
    private boolean mIsHub = false;
    private APModeManager mApModeManager = null;
    /**
     * Set only by the first one-key feedback broadcast; it ends both polling loops, and later
     * duplicates are logged and ignored until add resets it.
     */
    protected volatile boolean mOneKeyFeedbacked;
    /**
     * These three fields come from receiver extras, onLinked or the TCP query result, and are read
     * back as extras of the success broadcast.
     */
    private String mDeviceType;
    private String mDeviceVCode;
    private String mDeviceMac;

    private static final String TAG = "AddDeviceUtil";
    private int mProgress = 0;
    /**
     * Keeps register and unregister paired; a new instance always starts false, so the receiver is
     * registered once per instance.
     */
    private boolean broadcastIsregist = false;

    /**
     * Set when the phone has joined the device AP; it ends the one-key UDP loop.
     */
    private volatile boolean ApIsConfig = false;

    /**
     * Set by onLinked and cleared by onTimeOut; it switches the progress band and lets the query
     * thread send without the TCP channel flag.
     */
    private volatile boolean isOnlik = false;

    /**
     * Besides the app's feedback actions, the filter lists Wi-Fi system actions, which reach
     * onReceive but match none of its branches.
     */
    public AddDeviceUtil(Context context, boolean isHub) {
        mContext = context;
        this.mIsHub = isHub;
        mApModeManager = new APModeManager(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.smarthome.action_add_device"); // 设备广播一键配址上线
        intentFilter.addAction("com.smarthome.action_add_device_ap");
        intentFilter.addAction("tcpchanel.ok");
        intentFilter.addAction("tcpchanel.fail");
        if (!broadcastIsregist) {
            broadcastIsregist = true;
            // On API 33 and later the receiver is registered as not exported, so other apps cannot
            // deliver the feedback actions to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(broadcastReceiver, intentFilter);
            }
        }
        mContext.startService(new Intent(mContext, BindService.class));
    }

    /**
     * Resets per-attempt state, then starts the AP route before the smart link; exceptions from
     * the smart-link start are printed and swallowed, so the AP route keeps running. The receiver
     * is only registered in the constructor, so add after stop gets no feedback on this instance.
     */
    public void add(String ssid, String passwd) {
        Log4j.e("AddDeviceUtil:add");
        mOneKeyFeedbacked = false;
        IsStop = false;
        mProgress = 0;
        queryCount = 0;
        this.ssidFieldTxt = ssid;
        this.passwdText = passwd;
        connectDeviceByApMode(ssidFieldTxt, passwdText);
        try {
            startEasylink(ssidFieldTxt, passwdText);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动 一键配址
     */
    public void startEasylink(String ssid, String pwd) throws Exception {
        // The listener is attached before start so that onLinked, onTimeOut and onCompleted reach
        // this instance.
        mSmartLink = MulticastSmartLinker.getInstance();
        mSmartLink.setOnSmartLinkListener(mSmartLinkcallback);
        mSmartLink.start(mContext, pwd, ssid);
		// A hub starts the UDP loop at once; for other devices onCompleted starts it.
		if (mIsHub )
        sendByEasylink();
    }

    private void sendByEasylink() throws Exception {

        // Captured before the thread starts, so the 120 s limit counts from this call.
        final long startTime = System.currentTimeMillis();

        new Thread() {
            @Override
            public void run() {
                while (true) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    long smart_config_duration_second = elapsedTime / 1000;
                    //判断是否收到一键配置成功
                    //单AP 模式下 则判断AP已经连接上学习机AP
                    if (mOneKeyFeedbacked||ApIsConfig||IsStop||mSmartDeviceOnline) {
                        break;
                    }

                    //120秒内不停的发送一键配址的UDP 广播包
                    Log4j.e("smart_config_duration:"+smart_config_duration_second+"ApIsConfig:"+ApIsConfig);
                    // Each pass sleeps 1 s, so about 120 passes fit; on timeout the failure
                    // broadcast is sent and the thread returns without the final progress 80.
                    if (smart_config_duration_second >= 120&&!mOneKeyFeedbacked) {

                        sendMessageAddDeviceFailed();
                        Log4j.e("<<==配置超时==>>");
                        return;
                    }
                    // Progress bands: unlinked, +5 per tick up to 30; linked, +10 up to 60.
                    // Otherwise, once completed, +5 up to 80. Example: unlinked and completed at
                    // 30, the first two tests fail, so it goes 35, 40 and so on to 80 in ten
                    // ticks.
                    if (!isOnlik && mProgress < 30) {
                        mProgress = mProgress + 5;
                        sendProgressChange(mProgress);

                    }  else if (isOnlik && mProgress < 60) {
                        mProgress = mProgress + 10;
                        sendProgressChange(mProgress);

                    }else if (isCompleted && mProgress < 80 ) {
                            mProgress = mProgress + 5;
                            sendProgressChange(mProgress);
                    }
                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The phone's MAC is read on every pass; when it is null the send is skipped
                    // but the timeout still applies. Dashes are stripped so the MAC fits the hex
                    // packet.
                    String deviceMac = HardwareHelper.getMacAddress(mContext);
                    Log4j.e("mac = " + deviceMac);
                    if (deviceMac == null) {
                        continue;
                    }
                    if (deviceMac.contains("-")) {
                        deviceMac = deviceMac.replace("-", "");
                    }

                    String UDPPacket = AddDeviceUtil.createOneKeyPacket(deviceMac);

                    sendUdpDatagram(UDPPacket, "255.255.255.255", 10000);
                }
                // Reached only through the break, so a finished or stopped attempt shows 80.
                mProgress = 80;
                sendProgressChange(mProgress);
            }
        }.start();
    }

    /**
     * 停止一键配址
     */
    public void stop() {
        // Unregistering here means any feedback broadcast that arrives later is never seen by this
        // instance.
        IsStop = true;
        mApModeManager.stopSearch();
        if (mSmartLink != null) {
            mSmartLink.stop();
        }
        if (broadcastIsregist) {
            mContext.unregisterReceiver(broadcastReceiver);
            broadcastIsregist = false;
        }
    }
    /**
     * 将Wi-Fi连接到学习机的AP上，连接成功后，开始发送配址信息至学习机的AP
     */
    protected void connectDeviceByApMode(final String ssid,
                                         final String password) {

        Log.e(TAG, "connectDeviceByApMode");
        // Refuses to use the device's own AP as the target network, because the route later
        // rejoins that target.
        if (ssid.equals(APModeManager.SSID)) {
            toast(mContext.getString(R.string.select_wifi_again));
            return;
        }
        // Cleared so the timer waits for fresh AP feedback from this attempt.
        mAPPacketReceived = false;
        Callback callback = new Callback() {
            @Override
            public void onSuccess(Object object) {

                // 弱联网模式结束一键配址广播
                if(mSmartLink!=null){
                    mSmartLink.stop();
                }
                // Setting ApIsConfig ends the one-key UDP loop, leaving the AP route as the only
                // sender.
                ApIsConfig=true;
                sendPacket(ssid, password);
                Log4j.e("------connectDeviceByApMode------onSuccess");
            }

            @Override
            public void onFail(Object object) {
                // Raising count to the limit makes any running AP timer take its else branch on
                // the next tick: cancel and report failure.
                count = max_retry_count;
                if(mSmartLink!=null){
                    mSmartLink.stop();
                }
            }
        };
        // 将Wi-Fi连接到学习机的AP上
        mApModeManager.connectToDevice(callback);
    }

    /**
     * 通知关闭TCP连接
     */
    protected void noticeTcpShutdown() {
        // Sent by sendPacket just before the AP timer is scheduled.
        Intent intent = new Intent();
        intent.setAction("network.close");
        mContext.sendBroadcast(intent);
    }

    /**
     * 一键添加配码数据包，头部之后的内容经过加密
     */
    static String createOneKeyPacket(String deviceMac) {
        // Builds a hex string whose first 16 characters are a header. With APP_TOKEN at 8 hex
        // characters, characters 0-3 hold the length, 4-11 the token and 12-15 the CRC; the "0000"
        // fields are placeholders filled below.
        StringBuffer sbPacket = new StringBuffer();
        String timeZoneStr = EtopDataUtil.obtianTimezone();
        String domainNameStr = EtopDataUtil.obtianDomain();
        String portStr = EtopDataUtil.obtainPort();
        sbPacket.append("0000");
        sbPacket.append(Constants.APP_TOKEN);
        sbPacket.append("0000");
        sbPacket.append("02");
        sbPacket.append("000000000000");
        sbPacket.append(deviceMac);
        sbPacket.append("000133FF00");
        sbPacket.append(timeZoneStr); // 时区
        sbPacket.append(domainNameStr); // 域名
        sbPacket.append(portStr);
        // The length counts bytes (two hex characters each) including the header; a 600-byte
        // packet gives high byte 600/256 = 2 and low byte 600%256 = 88.
        int packetLen = sbPacket.length() / 2;
        int lenHighByte = packetLen / 256;
        int lenModValue = packetLen % 256;
        sbPacket.replace(0, 2, HexHelper.DecConvertHex(lenHighByte));
        sbPacket.replace(2, 4, HexHelper.DecConvertHex(lenModValue));
        // The CRC covers the plain body after the header and is written into the second
        // placeholder before the body is encrypted.
        sbPacket
                .replace(
                        12,
                        16,
                        HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper
                                .hexStringToBytes(sbPacket.toString().substring(
                                        16)))));
        String oldPacket = sbPacket.toString();
        String packetHeader = oldPacket.substring(0, 16);

        byte[] contentByte = HexHelper.hexStringToBytes(oldPacket.substring(16,
                oldPacket.length()));
        // The header stays in clear hex; only the body is encrypted, with the token bytes as the
        // key.
        String encrypted = packetHeader
                + HexHelper.bytesToHexString(VerifyTools.tokensEncrypt(
                HexHelper.hexStringToBytes(Constants.APP_TOKEN),
                contentByte));
        Log4j.e("createOneKeyPacket:" + encrypted);
        return encrypted;
    }

    /**
     * 生成发送至学习机AP的Wi-Fi账号信息数据包
     */
    static String createAPAccount(String deviceMac, String ssid,
                                  String password) {
        // Builds a plain hex packet: the 8-byte header, MAC, "01" marker, SSID and password byte
        // lengths, SSID and password bytes, one checksum byte, then timezone, domain and port.
        StringBuffer sbPacket = new StringBuffer();
        byte[] head = new byte[]{0x32, 0x30, 0x32, 0x36, 0x41, 0x50, 0x43,
                0x47};

        String headHexStr = DataTypeConverter.bytesToHexString(head); // 字符串“2026APCG”的ASCII码转换成的十六进制形式
        int nSLen, nPLen;
        byte[] bytesSSID = null, bytesPSW = null;
        // Every Java platform must support UTF-8, so this catch is not expected to run.
        try {
            bytesSSID = ssid.getBytes("UTF-8");

            bytesPSW = password.getBytes("UTF-8");
            nSLen = bytesSSID.length;
            nPLen = bytesPSW.length;
        } catch (UnsupportedEncodingException e) {
            nSLen = nPLen = 0;
            e.printStackTrace();
        }
        // Lengths count UTF-8 bytes, not characters: "家ab" gives 5.
        String slenHexstr = DataTypeConverter.DecConvertHex(nSLen), plenHexstr = DataTypeConverter
                .DecConvertHex(nPLen);
        String bytesToHexStrSSID = DataTypeConverter.bytesToHexString(bytesSSID), bytesToHexStrPSW = DataTypeConverter
                .bytesToHexString(bytesPSW);

        String timeZoneStr = EtopDataUtil.obtianTimezone();
        String domainNameStr = EtopDataUtil.obtianDomain();
        String portStr = EtopDataUtil.obtainPort();
        Log.e(TAG, "bytesToHexStrSSID" + bytesToHexStrSSID + "sourceMac" + deviceMac);

        int ckHeader = CheckCodeUtil.bytes2int(head);
        int ckTimezone = CheckCodeUtil.hex2int(TimezoneUtil.getTimeZone());
        int ckDomain = CheckCodeUtil.str2char2int(Config.SERVER_DOMAIN);
        int ckPortHexstr = CheckCodeUtil.hexstr2int(portStr);
        int ckSlen = CheckCodeUtil.hex2int(slenHexstr);
        int ckPlen = CheckCodeUtil.hex2int(plenHexstr);
        int ckSSID = CheckCodeUtil.bytes2int(bytesSSID);
        int ckPSW = CheckCodeUtil.bytes2int(bytesPSW);
        int ckSourceMac = CheckCodeUtil.hexstr2int(deviceMac);

        final int length = 1;
        // The checksum adds each field's integer value plus the constant 1.
        int checkcodesum = ckHeader + ckTimezone + ckDomain + ckPortHexstr + ckSlen + ckPlen + ckSSID + ckPSW + ckSourceMac + length;
        String cheacksumstr = String.valueOf(checkcodesum);
        String cheackCode = HexHelper.intToHex(Integer.parseInt(cheacksumstr));
        // Only the last two hex digits are kept, that is the low byte: a sum of 1000 (hex 3E8)
        // contributes E8.
        String cheackstr = cheackCode.substring(cheackCode.length() - 2);
        Log.e("createAPAccount", "ckHeader:" + ckHeader + "ckTimezone:" + ckTimezone + "ckDomain:" + ckDomain + "ckPortHexstr:" + ckPortHexstr + "ckSlen:" + ckSlen + "ckPlen:" + ckPlen +
                "ckSSID:" + ckSSID + "ckPSW:" + ckPSW + "ckSourceMac:" + ckSourceMac + "checkcodesum:" + checkcodesum + "cheacksumstr:" + cheacksumstr + "cheackCode:" + cheackCode + "cheackstr:" + cheackstr);
        // The checksum sits between the password and the timezone, so the timezone, domain and
        // port follow it.
        sbPacket.append(headHexStr).append(deviceMac).append("01") // AP帐号标识
                .append(slenHexstr).append(plenHexstr)
                .append(bytesToHexStrSSID).append(bytesToHexStrPSW).append(cheackstr).append(timeZoneStr).append(domainNameStr)
                .append(portStr);
        return sbPacket.toString().trim();
    }

    /**
     * 发送UDP 数据包 1、定时任务，成功后，取消定时任务，连接成功后，停止服务
     */
    protected void sendPacket(final String ssid, final String password) {
        try {
            String deviceMac = HardwareHelper.getMacAddress(mContext);
            Log4j.e("mac = " + deviceMac);
            // A null MAC throws here and lands in the NullPointerException handler below, which
            // reports failure.
            if (deviceMac.contains("-")) {
                deviceMac = deviceMac.replace("-", "");
            }

            // ssid， 密码进行UTF-8编码
            final String payload = createAPAccount(deviceMac, ssid, password);
            // count is shared with the onFail callback, which can push it to the limit.
            count = 0;
            Log4j.e("sendPacket, length = " + payload.length());

            noticeTcpShutdown();

            // 定时发送数据包
            final Timer timer = new Timer();
            // Runs with delay 0 and period 1000 ms, but each run sleeps 2 s on the single Timer
            // thread, so sends are at least 2 s apart and 20 tries take about 40 s or more.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (IsStop) {
                        timer.cancel();
                        return;
                    }
                    // 定时发送数据包，最多尝试 max_retry_count 次
                    if (count < max_retry_count) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        count++;
                        Log4j.e("<<==发送UDP广播数据包=>>");
                        sendUdpDatagram(payload, "255.255.255.255", 44444);

                        WifiManager wifiManager = mApModeManager.getWifiManager();
                        if (!wifiManager.isWifiEnabled()) {
                            Log4j.w("WIFI已关闭，请检查");
                            return;
                        }

                        if (mApModeManager.isDeviceApConnected()) {
                            if (!mAPPacketReceived) {
                                Log4j.e("wait for ap feedback...");
                                return;
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        String currentSsid = mApModeManager.getSsid(); // 当前连接的ssid
                        Log4j.w("current ssid = " + currentSsid);
                        // The current SSID is compared in its quoted form, so the quotes are added
                        // around the target.
                        if (currentSsid.equals("\"" + ssid + "\"")) {
                            Log4j.e("return...");
                            // Already back on the target network, so it skips reconnecting and
                            // goes straight to the TCP query.
                            findDeviceByTcpChannel();
                            timer.cancel();
                            return;
                        }

                        Log4j.e("last step, connect wifi...");
                        ScanResult scanResult = mApModeManager
                                .getApInfoByScan("\"" + ssid + "\"");// 根据ssid
                        // 进行扫描，获取相关扫描信息
                        boolean isConnected = false;
                        // With a scan result the join uses the detected security type; otherwise
                        // the two-argument join is used.
                        if (scanResult != null) {
                            int security = mApModeManager
                                    .getSecurity(scanResult);
                            isConnected = mApModeManager.configWifiV6x(ssid,
                                    password, security);
                        } else {
                            isConnected = mApModeManager.configWifiV6x(ssid,
                                    password);
                        }
                        Log4j.e("connect wifi = " + isConnected);
                        if (!isConnected) {
                            // 如果UDP发送结束还没有连接成功
                            sendMessageAddDeviceFailed();
                        } else {
                            // 通过查询TCP通道，向服务器查询设备在线情况及设备码

                            findDeviceByTcpChannel();

                        }
                        // Rejoining is tried once per attempt; after it the timer is always
                        // cancelled.
                        timer.cancel();
                    } else {
                        // 如果定时发送数据包指定的次数后，还没有连接成功
                        timer.cancel();
                        // Reached after max_retry_count ticks, 20 by default, without leaving the
                        // retry branch.
                        sendMessageAddDeviceFailed();
                    }
                }
            }, delay, period);

        } catch (NullPointerException e) {
            // Only exceptions thrown while preparing the packet and timer reach here; those inside
            // the TimerTask happen on the Timer thread.
            e.printStackTrace();
            sendMessageAddDeviceFailed();
        }
    }

    /**
     * Started by onLinked and by the AP timer, so two query threads can run at once and both count
     * with the shared queryCount.
     */
    private void findDeviceByTcpChannel() {
        // Clearing this also lets a running one-key UDP loop continue.
        mSmartDeviceOnline = false;
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (true) {

                    if (mSmartDeviceOnline || mOneKeyFeedbacked || IsStop) {
                        break;
                    }
                    // queryCount is reset only by add, so a second thread in the same attempt
                    // continues from the count already reached.
                    if (queryCount >= queryMax) {
                        sendMessageAddDeviceFailed();

                        break;
                    }
                    // Without the TCP channel or a smart-link link, the round only logs, yet still
                    // counts toward queryMax.
                    if (mTcpChanelIsOK||isOnlik) {
                        if (mDeviceMac == null) {
                            Log4j.e("findDeviceByTcpChannel  = mDeviceMac:"
                                    + "设备mac地址为空，无法查询");
                            // With no device MAC the thread ends without sending a failure
                            // broadcast.
                            break;
                        }
                        // 查询设备在线的请求数据
                        byte[] phexData = DataPacketFactory
                                .createDataPacketQueryDeviceOnline(mContext, mDeviceMac);
                        Log4j.e("查询设备是否在线  = mDeviceMac:" + mDeviceMac + "Data:"
                                + HexHelper.bytesToHexString(phexData));
                        PacketPrinterUtil.printer(HexHelper.bytesToHexString(phexData));
                        Log4j.e("<<== TCP已连接      正在查询设备是否在线 ==>>");
                        RetainPacket packet = new RetainPacket();
                        packet.setCmd(Constants.Command.CmdDataAddDeviceAp
                                .getCmd());
                        packet.setMac(mDeviceMac);
                        packet.setSecondCmd("");
                        packet.setHexPacket(phexData);
                        packet.setPackObserver(new DataSendDelegate() {
                            @Override
                            public void notifyTcpPacketSendSucceed(Object result) {
                                // A 20-character result counts as online and splits into 8
                                // characters of type and 12 of code, for example
                                // "ABCDEFGH123456789012" into "ABCDEFGH" and "123456789012". Other
                                // lengths are ignored, and the loop keeps querying.
                                if (result.toString().length() == 20) {
                                    mSmartDeviceOnline = true;
                                    mDeviceType = result.toString().substring(0, 8);
                                    mDeviceVCode = result.toString().substring(8);
                                    Log.e("mDeviceType=" + mDeviceType, "mDeviceVCode=" + mDeviceVCode);

                                    // 向服务器查询设备码发送数据包成功后，返回此次请求状态和学习机的设备码给UI
                                    sendMessageAddDeviceSuccess();
                                }
                            }

                            // Send failures are left to the next loop round.
                            @Override
                            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceStatus) {
                            }
                        });
                        // Queued under the device MAC; the loop re-queues a query every 3 s until
                        // an exit condition holds.
                        PacketManager.putTcpPacket(mDeviceMac, packet);
                    } else {
                        Log4j.e("<<== TCP未连接 ==>>");
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    queryCount++;
                }
            }

        }.start();
    }

    /**
     * 向指定的IP地址和端口号发送UDP数据包
     */
    protected void sendUdpDatagram(String payload, String ip, int port) {
        // The send itself happens in whatever receiver handles "datagram.send"; setPackage keeps
        // the broadcast inside this app.
        Intent intent = new Intent();
        intent.setAction("datagram.send");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("data", payload);
        intent.putExtra("ip", ip);
        intent.putExtra("port", port);
        mContext.sendBroadcast(intent);
    }

    /**
     * 在UI线程上，显示消息内容
     */
    private void toast(final String text) {
        // Shown only when the context is an Activity; otherwise the message is dropped.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 发送广播，通知当前一键添加设备失败
     */
    private void sendMessageAddDeviceFailed() {
        // One attempt can send this more than once, since the UDP loop, the AP timer and each
        // query thread report failure on their own.
        Intent intent = new Intent();
        intent.setAction("com.smarthome.action_add_device_ap_fail");
        mContext.sendBroadcast(intent);
    }


    /**
     * Carries values from 0 to 80 in this class.
     */
    private void sendProgressChange(int progress) {
        Intent intent = new Intent();
        intent.putExtra("PROGRESS", progress);
        intent.setAction("ball.progress.change");
        mContext.sendBroadcast(intent);
    }

    /**
     * 发送广播，通知当前一键添加设备成功，返回Mac地址、设备类型及设备码
     */
    private void sendMessageAddDeviceSuccess() {
        // Sent by the first one-key broadcast and by a 20-character query result, so it can arrive
        // twice; it carries whatever the three device fields hold when sent.
        Log.e(TAG, "sendMessageAddDeviceSuccess");
        Intent intent = new Intent();
        intent.setAction("com.smarthome.action_add_device_ap_success");
        intent.putExtra("smartdevice.mac", mDeviceMac);
        intent.putExtra("smartdevice.type", mDeviceType);
        intent.putExtra("smartdevice.vcode", mDeviceVCode);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.smarthome.action_add_device")) {// 设备广播一键配址上线

                // The first one-key feedback wins; the AP search and the smart link are stopped
                // only if the smart link was started.
                if (!mOneKeyFeedbacked) {
                    mOneKeyFeedbacked = true;
                    mDeviceType = intent.getStringExtra("deviceType");
                    mDeviceVCode = intent.getStringExtra("deviceVCode");
                    mDeviceMac = intent.getStringExtra("deviceMac");

                    if (mSmartLink != null) {
                        mApModeManager.stopSearch();
                        mSmartLink.stop();
                    }
                    sendMessageAddDeviceSuccess();
                } else {
                    Log4j.e("*****************************收到重复广播包");
                }
            } else if (action.equals("com.smarthome.action_add_device_ap")) {
                // This lets the AP timer move past its wait, and stores the MAC that the TCP query
                // uses.
                mAPPacketReceived = true;
                mDeviceMac = intent.getStringExtra("smartdevice.mac");
                Log4j.e("receive ap feedback " + mDeviceMac + "\n");

            } else if (action.equals("tcpchanel.ok")) {
                mTcpChanelIsOK = true;
            }else if(action.equals("tcpchanel.fail")){
                mTcpChanelIsOK = false;
            }

        }
    };

     /**
      * onLinked records the module MAC and starts a query thread, onTimeOut clears the linked
      * flag, and onCompleted marks completion.
      */
     OnSmartLinkListener mSmartLinkcallback = new OnSmartLinkListener() {
        @Override
        public void onLinked(SmartLinkedModule module) {
            mDeviceMac = module.getMac();
            isOnlik = true;
            Log4j.e("一键配置发现新模块:" + mDeviceMac);
             findDeviceByTcpChannel();
        }

        @Override
        public void onTimeOut() {
            isOnlik = false;
            Log4j.e("一键配置超时");
        }

        @Override
        public void onCompleted() {
            /**
             * 单AP 时 isCompleted==true
             */

            isCompleted = true;
            // 弱网络 继续发送一键配置广播包


            try {
                // A hub already started the UDP loop in startEasylink, so it gets no second loop
                // from here.
                if (!mIsHub) {
                    sendByEasylink();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            Log4j.e("一键配置成功");
        }
    };
    int period = 1000;// 发送周期1秒

    int delay = 0;// 无延迟
    /**
     * Also the value onFail writes into count to force the timer's failure branch.
     */
    int max_retry_count = 20;// UDP 发送数据包失败后，发送数据包最多尝试20次
    int count = 0;// 尝试统计

    /**
     * Set by the AP feedback broadcast; the timer task waits on it while the phone is still on the
     * device AP.
     */
    volatile boolean mAPPacketReceived = false; // 收到AP请求回应

    /**
     * Follows the "tcpchanel.ok" and "tcpchanel.fail" broadcasts and gates TCP queries.
     */
    volatile boolean mTcpChanelIsOK = false; // TCP通道是否建立
    private volatile boolean mSmartDeviceOnline = false;
    private int queryCount = 0; //设备是否在线查询次数
    /**
     * With 3 s between rounds, 30 rounds give the device about 90 s to answer.
     */
    private int queryMax = 30; //设备是否在线查询最大次数
}
