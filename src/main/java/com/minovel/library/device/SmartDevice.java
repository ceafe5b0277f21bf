package com.minovel.library.device;

import com.minovel.library.util.DataSendDelegate;

/**
 * A thermostat or hub reached through the cloud server. Temperatures are in °C.
 * Setters change the local copy only; commit sends it.
 */
public interface SmartDevice {

    /** type: 8 hex digits, e.g. "00000101". The slave id stays "00-00" (a master). */
    void setDeviceEntity(String type, String mac, String vcode);

    DeviceEntity getDeviceEntity();

    /** The type string read as hex, e.g. 513 for a hub ("00000201"). */
    int getDeviceType();

    /** Sends CONNECT and PROGRAM_QUERY (once logged in). */
    void start();

    AbstractSmartDevice.DeviceStatus getStatus();

    void setStatus(AbstractSmartDevice.DeviceStatus status);

    /** false: nothing more is sent for this device (and a hub's children) until true. */
    void setConnectionStatus(boolean on);

    float getTptSetting();

    void setTptSetting(float temperature);

    /** Sets the target temperature and the current mode's temperature with it (the dial). */
    void changeTptSetting(float temperature);

    float getInnerTpt();

    float getMaxTptSetting();

    float getMinTptSetting();

    boolean getPowerOn();

    void setPowerOn(boolean on);

    /** 0 to 4. */
    int getSignalStrenth();

    /** Sends CONTROL with the current settings; observer (may be null) gets "12" + SLAVE(4) + STATUS. */
    void commit(DataSendDelegate observer);

    /** The program: a 4-digit header, then the data; null until the device reports it. */
    String getProgramData();

    void setProgramData(String programData);

    /** Sends PROGRAM_SET; observer gets "14" + SLAVE(4) + the stored program. */
    void program(String programData, DataSendDelegate observer);

    /**
     * Queries (set false) or sets (set true; info is the hex bytes to set) the device's time zone.
     * The reply is broadcast as smartdevice.list.change, DATA the device's zone byte first.
     */
    void QuerySumerTime(boolean set, String info);

    /** Asks the hub to look for a new child (a hub only). */
    void addSlaveSmartDevice();

    /** Stops the hub's look for a new child (a hub only). */
    void cancelAddSlaveSmartDevice();

    /** Asks the hub to remove this child (a hub's child only). */
    void deleteSlaveSmartDevice();
}
