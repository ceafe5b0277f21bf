package com.minovel.library.data;

import com.minovel.library.util.DataSendDelegate;

/**
 * A packet waiting in PacketManager to be sent, resent and answered. A reply matches it by mac, cmd
 * and secondCmd (the slave id; "" for the app or a master).
 */
public class RetainPacket {
    private String cmd;
    private String secondCmd;
    private String mac;
    private byte[] hexPacket;
    private long prevSendTime;
    private int countSent;
    private boolean pushPacket;
    private DataSendDelegate packObserver;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getSecondCmd() {
        return secondCmd;
    }

    public void setSecondCmd(String secondCmd) {
        this.secondCmd = secondCmd;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public byte[] getHexPacket() {
        return hexPacket;
    }

    public void setHexPacket(byte[] hexPacket) {
        this.hexPacket = hexPacket;
    }

    public long getPrevSendTime() {
        return prevSendTime;
    }

    public void setPrevSendTime(long prevSendTime) {
        this.prevSendTime = prevSendTime;
    }

    public int getCountSent() {
        return countSent;
    }

    public void setCountSent(int countSent) {
        this.countSent = countSent;
    }

    /** A push packet is sent once and never resent. */
    public boolean isPushPacket() {
        return pushPacket;
    }

    public void setPushPacket(boolean pushPacket) {
        this.pushPacket = pushPacket;
    }

    public DataSendDelegate getPackObserver() {
        return packObserver;
    }

    public void setPackObserver(DataSendDelegate packObserver) {
        this.packObserver = packObserver;
    }
}
