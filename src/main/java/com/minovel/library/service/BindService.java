/*
 * Runs one broadcast-enabled UDP socket for device provisioning. Send requests arrive as
 * app-internal "datagram.send" broadcasts and are written out one at a time on a single worker
 * thread. A separate receive thread blocks on the same socket until onDestroy closes it. Each
 * datagram it reads is either the fixed AP feedback or a one-key frame, and a one-key frame must
 * pass a length field, a CRC over the token-processed content and a command check before its
 * fields are broadcast.
 */
package com.minovel.library.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.minovel.library.util.CRCTools;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.Log4j;
import com.minovel.library.util.VerifyTools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the provisioning datagrams that AddDeviceUtil asks for ("datagram.send") and turns the devices'
 * answers on the same socket into broadcasts:
 * a one-key reply frame (cmd 33, DATA TYPE(4) VCODE(6)) gives "com.smarthome.action_add_device",
 * the AP feedback "2026APCG" MAC(6) 02 gives "com.smarthome.action_add_device_ap".
 */
public class BindService extends Service {
    private static final String ACTION_SEND = "datagram.send";
    private static final byte[] AP_HEAD = {'2', '0', '2', '6', 'A', 'P', 'C', 'G'};
    /**
     * Eight header bytes, six MAC bytes and the trailing 0x02.
     */
    private static final int AP_FEEDBACK_LEN = 15;
    /**
     * Frame header: two length bytes, four token bytes and two CRC bytes.
     */
    private static final int HEADER = 8;
    /**
     * Content bytes before the data; the MAC is at 7 to 12 and the command at 15.
     */
    private static final int FIELDS = 18;
    private static final int CMD_ONE_KEY = 0x33;

    private DatagramSocket mSocket;
    private ExecutorService mSender;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onReceive runs on the main thread, so sends go to this worker, which keeps them in
        // arrival order.
        mSender = Executors.newSingleThreadExecutor();
        try {
            mSocket = new DatagramSocket();
            // Allows sending to broadcast addresses.
            mSocket.setBroadcast(true);
            new Thread("datagram-receive") {
                @Override
                public void run() {
                    receive(mSocket);
                }
            }.start();
        } catch (IOException e) {
            // mSocket stays null here, so no receive thread runs and the receiver drops every send
            // request.
            Log4j.e("BindService: no datagram socket: " + e.getMessage());
        }
        IntentFilter filter = new IntentFilter(ACTION_SEND);
        // From API 33 the flag can be given; RECEIVER_NOT_EXPORTED limits delivery to this app's
        // own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSendReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mSendReceiver);
        // Queued sends are discarded, and closing the socket makes the blocked receive throw,
        // ending the receive thread.
        mSender.shutdownNow();
        if (mSocket != null) {
            mSocket.close();
        }
        super.onDestroy();
    }

    private final BroadcastReceiver mSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String payload = intent.getStringExtra("data");
            final String ip = intent.getStringExtra("ip");
            // A missing port becomes 0.
            final int port = intent.getIntExtra("port", 0);
            if (mSocket == null) {
                return;
            }
            mSender.execute(new Runnable() {
                @Override
                public void run() {
                    send(payload, ip, port);
                }
            });
        }
    };

    private void send(String payload, String ip, int port) {
        // A non-empty system property device.net.ip overrides the address in the request.
        String host = System.getProperty("device.net.ip");
        if (host == null || host.isEmpty()) {
            host = ip;
        }
        try {
            // Any IOException or RuntimeException from the hex conversion, the host lookup or the
            // send is logged, and that datagram is dropped.
            byte[] data = HexHelper.hexStringToBytes(payload);
            mSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } catch (IOException | RuntimeException e) {
            Log4j.e("BindService: send to " + host + ":" + port + " failed: " + e.getMessage());
        }
    }

    private void receive(DatagramSocket socket) {
        // One buffer is reused for every receive, and longer datagrams are cut at 1024 bytes. The
        // copy below keeps each reply apart from the next read.
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // Any receive error, including the close in onDestroy, ends the loop for good.
                break;
            }
            byte[] reply = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
            if (isApFeedback(reply)) {
                Intent intent = new Intent("com.smarthome.action_add_device_ap");
                intent.putExtra("smartdevice.mac", HexHelper.bytesToHexString(Arrays.copyOfRange(reply, 8, 14)));
                broadcast(intent);
            } else {
                handleOneKeyReply(reply);
            }
        }
    }

    private static boolean isApFeedback(byte[] reply) {
        // The reply must be exactly 15 bytes, end in 0x02 and start with the eight head bytes.
        return reply.length == AP_FEEDBACK_LEN && reply[AP_FEEDBACK_LEN - 1] == 0x02
                && Arrays.equals(Arrays.copyOf(reply, AP_HEAD.length), AP_HEAD);
    }

    private void handleOneKeyReply(byte[] reply) {
        // The reply needs at least 26 bytes, and its first two bytes, read big-endian, must equal
        // its total length; a 36-byte frame starts 0x00 0x24.
        if (reply.length < HEADER + FIELDS || ((reply[0] & 0xFF) << 8 | (reply[1] & 0xFF)) != reply.length) {
            Log4j.w("BindService: unknown datagram " + HexHelper.bytesToHexString(reply));
            return;
        }
        byte[] token = Arrays.copyOfRange(reply, 2, 6);
        // The frame's four token bytes and the bytes after the header go through
        // VerifyTools.tokensEncrypt, and the CRC and fields are read from its output.
        byte[] content = VerifyTools.tokensEncrypt(token, Arrays.copyOfRange(reply, HEADER, reply.length));
        byte[] crc = CRCTools.CRC16(content);
        // Both CRC bytes must match bytes 6 and 7 of the frame, and content byte 15 must be the
        // one-key command.
        if (crc[0] != reply[6] || crc[1] != reply[7] || (content[15] & 0xFF) != CMD_ONE_KEY) {
            Log4j.w("BindService: dropped datagram " + HexHelper.bytesToHexString(reply));
            return;
        }
        byte[] data = Arrays.copyOfRange(content, FIELDS, content.length);
        // The data after the 18 content fields must be exactly 10 bytes: four of type, then six of
        // validate code.
        if (data.length != 10) {
            Log4j.w("BindService: one-key reply without type and vcode " + HexHelper.bytesToHexString(data));
            return;
        }
        Intent intent = new Intent("com.smarthome.action_add_device");
        intent.putExtra("deviceType", HexHelper.bytesToHexString(Arrays.copyOfRange(data, 0, 4)));
        intent.putExtra("deviceVCode", HexHelper.bytesToHexString(Arrays.copyOfRange(data, 4, 10)));
        // The MAC comes from the content fields, not from the data.
        intent.putExtra("deviceMac", HexHelper.bytesToHexString(Arrays.copyOfRange(content, 7, 13)));
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
