/*
 * A small stand-in for Hi-Flying's SmartLink SDK (com.hiflying.smartlink.v7), written from its callers (not the
 * SDK's code). It sends "SMARTLINK" + ssid + "\n" + password (UTF-8) over UDP to port 49999 of
 * System.getProperty("device.net.ip", "255.255.255.255") every 500 ms; a module answers
 * "SMARTLINK_OK," + its MAC (12 hex digits). No answer within 60 s is a time-out.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.util.Log;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class MulticastSmartLinker implements ISmartLinker {
    private static final String TAG = "MulticastSmartLinker";
    private static final int PORT = 49999;
    private static final int PERIOD = 500;
    private static final long TIMEOUT = 60000;
    private static final String REQUEST = "SMARTLINK";
    private static final String REPLY = "SMARTLINK_OK,";

    private static MulticastSmartLinker sInstance;

    private OnSmartLinkListener mListener;
    private Worker mWorker;

    private MulticastSmartLinker() {
    }

    public static synchronized MulticastSmartLinker getInstance() {
        if (sInstance == null) {
            sInstance = new MulticastSmartLinker();
        }
        return sInstance;
    }

    @Override
    public synchronized void setOnSmartLinkListener(OnSmartLinkListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String... ssid) throws Exception {
        stop();
        byte[][] payloads = new byte[ssid.length][];
        for (int i = 0; i < ssid.length; i++) {
            // The credentials travel as readable text, one datagram per SSID, unlike the SDK's
            // multicast linker, which encodes them in the packets it multicasts.
            payloads[i] = (REQUEST + ssid[i] + "\n" + password).getBytes(StandardCharsets.UTF_8);
        }
        DatagramSocket socket = new DatagramSocket();
        socket.setBroadcast(true);
        socket.setSoTimeout(PERIOD);
        // The target host comes from a system property, defaulting to the broadcast address; the
        // SDK takes no such setting.
        mWorker = new Worker(socket, System.getProperty("device.net.ip", "255.255.255.255"), payloads, mListener);
        mWorker.start();
    }

    @Override
    public synchronized void stop() {
        if (mWorker != null) {
            mWorker.cancel();
            mWorker = null;
        }
    }

    private static class Worker extends Thread {
        private final DatagramSocket mSocket;
        private final String mHost;
        private final byte[][] mPayloads;
        private final OnSmartLinkListener mListener;
        private volatile boolean mRunning = true;

        Worker(DatagramSocket socket, String host, byte[][] payloads, OnSmartLinkListener listener) {
            super("smartlink");
            mSocket = socket;
            mHost = host;
            mPayloads = payloads;
            mListener = listener;
        }

        void cancel() {
            mRunning = false;
            mSocket.close();
        }

        @Override
        public void run() {
            long end = System.currentTimeMillis() + TIMEOUT;
            long nextSend = 0;
            byte[] buffer = new byte[256];
            try {
                InetAddress address = InetAddress.getByName(mHost);
                while (mRunning) {
                    long now = System.currentTimeMillis();
                    if (now >= end) {
                        mRunning = false;
                        mListener.onTimeOut();
                        break;
                    }
                    if (now >= nextSend) {
                        nextSend = now + PERIOD;
                        for (byte[] payload : mPayloads) {
                            try {
                                mSocket.send(new DatagramPacket(payload, payload.length, address, PORT));
                            } catch (IOException e) {
                                if (!mRunning) {
                                    return;
                                }
                                Log.w(TAG, "send failed: " + e.getMessage());
                            }
                        }
                    }
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    try {
                        mSocket.receive(reply);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    String mac = parseMac(new String(reply.getData(), reply.getOffset(), reply.getLength(),
                            StandardCharsets.UTF_8).trim());
                    if (mac != null && mRunning) {
                        mRunning = false;
                        mListener.onLinked(new SmartLinkedModule(mac));
                        mListener.onCompleted();
                    }
                }
            } catch (IOException e) {
                if (mRunning) {
                    Log.e(TAG, "smartlink stopped", e);
                }
            } finally {
                mSocket.close();
            }
        }

        private static String parseMac(String reply) {
            if (!reply.startsWith(REPLY)) {
                return null;
            }
            String mac = reply.substring(REPLY.length()).toUpperCase(Locale.US);
            return mac.matches("[0-9A-F]{12}") ? mac : null;
        }
    }
}
