/*
 * A hub's STATUS carries a child list instead of thermostat values, so readStatus is replaced and
 * the inherited temperature fields keep their defaults. Parsing runs on the calling thread, but
 * the list is rebuilt, grown or shrunk only in Runnables posted to the main looper. Children share
 * the hub's MAC and validate code and differ only by slave id, which getSlave matches. The
 * connection flag and any status other than CONNECTTED pass down to every child, and children are
 * started after the list changes.
 */
package com.minovel.library.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.minovel.library.config.Constants.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * A hub, type "00000201". Its STATUS lists its children; they are made, kept and started here.
 * The child list is the one the Home list shows, so it changes on the main thread only.
 */
public class MultiSmartDevice extends AbstractSmartDevice {
    /**
     * Loops here walk a copy of this list, so a change posted to the main thread does not disturb
     * them.
     */
    private final ArrayList<SmartDevice> smartDevices = new ArrayList<SmartDevice>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MultiSmartDevice(Context context) {
        super(context);
    }

    /** The children; an ArrayList. */
    public List<SmartDevice> getSmartDevices() {
        return smartDevices;
    }

    @Override
    public void addSlaveSmartDevice() {
        send(Command.SLAVE_ADD, "", null);
    }

    @Override
    public void cancelAddSlaveSmartDevice() {
        send(Command.SLAVE_CANCEL, "", null);
    }

    @Override
    public void setConnectionStatus(boolean on) {
        super.setConnectionStatus(on);
        for (SmartDevice child : new ArrayList<SmartDevice>(smartDevices)) {
            child.setConnectionStatus(on);
        }
    }

    /** The children cannot be reached when their hub cannot. */
    @Override
    public void setStatus(DeviceStatus status) {
        super.setStatus(status);
        // A connected hub does not mark its children connected; each child gets CONNECTTED from
        // its own CONNECT reply.
        if (status != DeviceStatus.CONNECTTED) {
            for (SmartDevice child : new ArrayList<SmartDevice>(smartDevices)) {
                child.setStatus(status);
            }
        }
    }

    /** SLAVE_ADDED push, data SLAVE(2) TYPE(4): broadcasts device.added. */
    @Override
    public void handleResponse(String cmd, String result, String data) {
        // Only a push (null result) is taken here. A SLAVE_ADDED reply with a result falls through
        // to the shared handling.
        if (cmd.equals(Command.SLAVE_ADDED.getCmd()) && result == null) {
            final String slave = data.substring(0, 4);
            // For data "010200000101" the slave is "0102" and the type is the eight hex digits
            // "00000101".
            final String type = data.substring(4, 12);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SmartDevice child = getSlave(slave);
                    // A known child is neither added again nor restarted. An unknown type yields
                    // null and adds nothing, yet both broadcasts still go out.
                    if (child == null && (child = newChild(slave, type)) != null) {
                        smartDevices.add(child);
                        child.start();
                    }
                    broadcast(new Intent("device.added"));
                    broadcast(new Intent("com.smarthome.device_added"));
                }
            });
            return;
        }
        super.handleResponse(cmd, result, data);
    }

    /** A hub's STATUS: COUNT, then COUNT × SLAVE(2) TYPE(4), then SOFTCODE(2) SOFTVERSION(2). Known children are kept. */
    @Override
    protected void readStatus(String data) {
        final List<String[]> listed = new ArrayList<String[]>();
        // With count 2, the entries sit at hex digits 2 to 13 and 14 to 25 (slave 4 digits, type
        // 8). Softcode is then at 26 to 29 and softversion at 30 to 33.
        int count = Integer.parseInt(data.substring(0, 2), 16);
        for (int i = 0; i < count; i++) {
            listed.add(new String[]{data.substring(2 + 12 * i, 6 + 12 * i), data.substring(6 + 12 * i, 14 + 12 * i)});
        }
        entity.setSoftcode(data.substring(2 + 12 * count, 6 + 12 * count));
        entity.setSoftversion(data.substring(6 + 12 * count, 10 + 12 * count));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<SmartDevice> children = new ArrayList<SmartDevice>();
                for (String[] c : listed) {
                    SmartDevice child = getSlave(c[0]);
                    if (child == null) {
                        child = newChild(c[0], c[1]);
                    }
                    if (child != null) {
                        children.add(child);
                    }
                }
                // The whole list is replaced, so a child the hub no longer lists is dropped while
                // a listed one keeps its existing object.
                smartDevices.clear();
                smartDevices.addAll(children);
                broadcast(new Intent("com.smarthome.device_added"));
                // Every listed child is started, kept ones included, so each sends CONNECT again
                // if sending is allowed.
                for (SmartDevice child : children) {
                    child.start();
                }
            }
        });
    }

    /** The child with this slave id (4 hex digits, dashes ignored), or null. */
    SmartDevice getSlave(String slaveid) {
        // Dashes are stripped and case is ignored, because newChild stores the id upper-cased.
        String id = slaveid.replace("-", "");
        for (SmartDevice child : new ArrayList<SmartDevice>(smartDevices)) {
            if (child.getDeviceEntity().getSlaveid().equalsIgnoreCase(id)) {
                return child;
            }
        }
        return null;
    }

    /** Drops a child the hub has removed. */
    void removeSlave(final SmartDevice child) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the child is already gone, nothing is disconnected or broadcast.
                if (smartDevices.remove(child)) {
                    child.setConnectionStatus(false);
                    broadcast(new Intent("com.smarthome.device_added"));
                }
            }
        });
    }

    private SmartDevice newChild(String slave, String type) {
        SmartDevice child = SmartDeviceFactory.getSmartDeviceInstance(type, context);
        if (child != null) {
            // setDeviceEntity leaves the slave id at "00-00", so the next line must overwrite it.
            // Otherwise the child would count as a master and its packets would carry no slave id.
            child.setDeviceEntity(type, entity.getMac(), entity.getValidatecode());
            child.getDeviceEntity().setSlaveid(slave.toUpperCase());
        }
        return child;
    }
}
