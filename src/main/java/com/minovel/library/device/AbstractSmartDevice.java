/*
 * Holds one device's last reported state as raw device bytes, lets callers change a local copy,
 * and turns commands into RetainPackets queued in PacketManager. Every request goes through send,
 * which refuses while the device's connection flag is off or the app is not READY. Replies and
 * pushes come back through handleResponse. It parses STATUS-shaped data with readStatus, updates
 * the status and broadcasts change intents scoped to this app's package. Subclasses read
 * manualAuto and window directly, and a hub replaces readStatus with its own layout.
 */
package com.minovel.library.device;

import android.content.Context;
import android.content.Intent;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.HexHelper;

/**
 * The state and commands every device shares. Values from STATUS are kept as the raw bytes the
 * device sends; temperatures convert as °C = raw / 2 - 20, and 0xFF marks a mode the device
 * lacks.
 */
public abstract class AbstractSmartDevice implements SmartDevice {

    /**
     * START holds until a reply arrives. CONNECTTED follows any STATUS-carrying reply, OFFLINE
     * follows result "01", and FAIL follows any other error result or a request that could not be
     * sent.
     */
    public enum DeviceStatus { START, CONNECTTED, OFFLINE, FAIL }

    /** Device types; getType() is the type string read as decimal. */
    public enum DeviceType {
        HeatType(101), RadiatorType(102), ColdHeatType(103);

        private final int type;

        DeviceType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Raw byte 255 as it comes out of readStatus after masking; converted as a temperature it
     * would read 107.5 °C.
     */
    private static final int LACKS = 0xFF;
    /**
     * Indexes into modeTemps in STATUS order; the mode byte uses the same numbers, so
     * modeTemps[mode] is the current mode's slot.
     */
    private static final int COMFORT = 0, SAVE = 1, PARTY = 2, AWAY = 3, PROGRAM = 4;

    protected final Context context;
    protected final DeviceEntity entity = new DeviceEntity();
    private String type;
    /**
     * Volatile, so a write made on one thread is seen by the next read on any other.
     */
    private volatile DeviceStatus status = DeviceStatus.START;
    private volatile boolean connectionOn = true;

    private boolean powerOn;
    private int mode;
    protected int manualAuto;
    /**
     * These defaults last until the first STATUS: raw 82, 80, 50 and 110 read back as 21, 20, 5
     * and 35 °C.
     */
    private int setTemp = raw(21);
    private int innerTemp = raw(20);
    private int minSet = raw(5);
    private int maxSet = raw(35);
    private boolean heating;
    protected boolean window;
    private int signal;
    private int modeCheck;
    /**
     * All five slots start as lacking, so the mode setters do nothing until STATUS reports which
     * modes exist.
     */
    private final int[] modeTemps = {LACKS, LACKS, LACKS, LACKS, LACKS};
    private volatile String programData;

    /** On a failed CONNECT the device takes the status it was given. */
    private final DataSendDelegate statusObserver = new DataSendDelegate() {
        @Override
        public void notifyTcpPacketSendSucceed(Object result) {
        }

        @Override
        public void notifyTcpPacketFailed(DeviceStatus failed) {
            // Only start passes this observer, and only with CONNECT. A success does nothing here
            // because handleResponse sets the status from the reply itself.
            setStatus(failed);
        }
    };

    protected AbstractSmartDevice(Context context) {
        // Keeps the application context rather than the caller's, since devices live on in the
        // static DeviceManager map.
        this.context = context.getApplicationContext();
    }

    @Override
    public void setDeviceEntity(String type, String mac, String vcode) {
        this.type = type;
        entity.setMac(mac);
        entity.setValidatecode(vcode);
    }

    @Override
    public DeviceEntity getDeviceEntity() {
        return entity;
    }

    @Override
    public int getDeviceType() {
        // Reads the type as hex, so "00000201" gives 513. A null type (before setDeviceEntity) or
        // a non-hex string throws NumberFormatException.
        return Integer.parseInt(type, 16);
    }

    @Override
    public void start() {
        // Before the login the login reply starts every device.
        if (!canSend()) {
            // Returns quietly and leaves the status as it is.
            return;
        }
        // CONNECT carries the validate code as its data and reports failure to statusObserver. The
        // PROGRAM_QUERY reply lands in handleResponse and fills programData.
        send(Command.CONNECT, entity.getValidatecode(), statusObserver);
        send(Command.PROGRAM_QUERY, "", null);
    }

    @Override
    public DeviceStatus getStatus() {
        return status;
    }

    /** Broadcasts smartdevice.status.change when the status changes. */
    @Override
    public void setStatus(DeviceStatus status) {
        // An equal status is ignored, so repeated replies of the same kind broadcast only once.
        if (this.status != status) {
            this.status = status;
            broadcast(new Intent("smartdevice.status.change"));
        }
    }

    @Override
    public void setConnectionStatus(boolean on) {
        // Only gates later sends; packets already waiting in PacketManager stay there.
        connectionOn = on;
    }

    @Override
    public float getTptSetting() {
        return celsius(setTemp);
    }

    @Override
    public void setTptSetting(float temperature) {
        // Local only. raw rounds to half degrees, so 21.3 becomes raw 83 and reads back as 21.5.
        setTemp = raw(temperature);
    }

    @Override
    public void changeTptSetting(float temperature) {
        setTemp = raw(temperature);
        // The length check keeps a mode byte beyond the five slots from indexing past the array,
        // and a lacking mode gets no temperature. In mode 1 with save present, 19 °C stores raw 78
        // in both setTemp and modeTemps[1].
        if (mode < modeTemps.length && modeTemps[mode] != LACKS) {
            modeTemps[mode] = setTemp;
        }
    }

    @Override
    public float getInnerTpt() {
        return celsius(innerTemp);
    }

    @Override
    public float getMaxTptSetting() {
        return celsius(maxSet);
    }

    @Override
    public float getMinTptSetting() {
        return celsius(minSet);
    }

    @Override
    public boolean getPowerOn() {
        return powerOn;
    }

    @Override
    public void setPowerOn(boolean on) {
        powerOn = on;
    }

    @Override
    public int getSignalStrenth() {
        return signal;
    }

    /** Mode id as two digits: "00" comfort, "01" save, "02" party, "03" away, "04" program. */
    public String getMode() {
        return HexHelper.DecConvertHex(mode);
    }

    public void setMode(String mode) {
        // Reads hex, so "04" gives 4. A non-hex string throws NumberFormatException and leaves the
        // mode unchanged.
        this.mode = Integer.parseInt(mode, 16);
    }

    /** MODE_CHECK of STATUS: which set of modes the device offers (the screens hide the rest). */
    public int getModeCheack() {
        return modeCheck;
    }

    /** The raw bytes of the comfort, save, party and away temperatures in hex; "FF" = lacks. */
    public String getModeData() {
        StringBuilder sb = new StringBuilder();
        // Stops at AWAY, so the program slot is left out and exactly four values are joined in
        // order.
        for (int i = COMFORT; i <= AWAY; i++) {
            sb.append(HexHelper.DecConvertHex(modeTemps[i]));
        }
        return sb.toString();
    }

    public boolean isIsHeating() {
        return heating;
    }

    public float getComfortableModeTpt() {
        return modeTemp(COMFORT);
    }

    public void setComfortableModeTpt(float temperature) {
        setModeTemp(COMFORT, temperature);
    }

    public float getSaveEnergyModeTpt() {
        return modeTemp(SAVE);
    }

    public void setSaveEnergyModeTpt(float temperature) {
        setModeTemp(SAVE, temperature);
    }

    public float getEntertainmentModeTpt() {
        return modeTemp(PARTY);
    }

    public void setEntertainmentModeTpt(float temperature) {
        setModeTemp(PARTY, temperature);
    }

    public float getOutsideModeTpt() {
        return modeTemp(AWAY);
    }

    public void setOutsideModeTpt(float temperature) {
        setModeTemp(AWAY, temperature);
    }

    public float getProgramModeTpt() {
        return modeTemp(PROGRAM);
    }

    @Override
    public void commit(DataSendDelegate observer) {
        // CONTROL data is POWER, MODE, MANUAL_AUTO and SET_TEMP, then all five mode temperatures
        // including program and any FF markers, each run through DecConvertHex in that order.
        // handleResponse reads the CONTROL reply with readStatus like a STATUS.
        StringBuilder data = new StringBuilder()
                .append(HexHelper.DecConvertHex(powerOn ? 1 : 0))
                .append(HexHelper.DecConvertHex(mode))
                .append(HexHelper.DecConvertHex(manualAuto))
                .append(HexHelper.DecConvertHex(setTemp));
        for (int t : modeTemps) {
            data.append(HexHelper.DecConvertHex(t));
        }
        send(Command.CONTROL, data.toString(), observer);
    }

    @Override
    public String getProgramData() {
        return programData;
    }

    @Override
    public void setProgramData(String programData) {
        this.programData = programData;
    }

    @Override
    public void program(String programData, DataSendDelegate observer) {
        send(Command.PROGRAM_SET, programData, observer);
    }

    @Override
    public void QuerySumerTime(boolean set, String info) {
        // A query sends "00"; a set sends "01" followed by info unchanged.
        send(Command.TIMEZONE, set ? "01" + info : "00", null);
    }

    /** Only a hub has children: see MultiSmartDevice. */
    @Override
    public void addSlaveSmartDevice() {
    }

    /** Only a hub has children: see MultiSmartDevice. */
    @Override
    public void cancelAddSlaveSmartDevice() {
    }

    @Override
    public void deleteSlaveSmartDevice() {
        // A master (slave "0000") sends nothing.
        if (!isMaster()) {
            send(Command.SLAVE_DELETE, "", null);
        }
    }

    /**
     * Takes a reply (result "00" ok, "01" device offline, "02" refused; data after RESULT) or a
     * push (result null) for this device, and broadcasts what changed. Called by
     * TcpResponseHandler.
     */
    public void handleResponse(String cmd, String result, String data) {
        // Any result other than "00" only changes the status, and data is not read. A push has a
        // null result and always goes on.
        if (result != null && !"00".equals(result)) {
            setStatus("01".equals(result) ? DeviceStatus.OFFLINE : DeviceStatus.FAIL);
            return;
        }
        // These four all carry STATUS data. CONNECTTED is set only after parsing, so data that
        // throws in readStatus leaves the status unchanged and sends no broadcast.
        if (cmd.equals(Command.CONNECT.getCmd()) || cmd.equals(Command.STATUS.getCmd())
                || cmd.equals(Command.CONTROL.getCmd()) || cmd.equals(Command.STATUS_PUSH.getCmd())) {
            readStatus(data);
            setStatus(DeviceStatus.CONNECTTED);
            // datatype is "01" for a CONTROL reply and "00" for the other three.
            sendDataChange(cmd.equals(Command.CONTROL.getCmd()) ? "01" : "00");
        } else if (cmd.equals(Command.PROGRAM_QUERY.getCmd()) || cmd.equals(Command.PROGRAM_SET.getCmd())) {
            // Both replies overwrite the local program copy with the data they carry.
            programData = data;
            sendDataChange("03");
        } else if (cmd.equals(Command.TIMEZONE.getCmd())) {
            broadcast(new Intent("smartdevice.list.change").putExtra("DATA", data));
        } else if (cmd.equals(Command.SLAVE_DELETE.getCmd())) {
            // For a child, DeviceManager finds the hub by the shared MAC and has it drop the
            // child.
            DeviceManager.deleteDevice(entity.getMac(), entity.getSlaveid());
        }
    }

    /**
     * STATUS: POWER MODE MANUAL_AUTO SET_TEMP INNER_TEMP MIN_SET MAX_SET HEATING WINDOW SIGNAL
     * MODE_CHECK, the five mode temperatures, SOFTCODE(2) SOFTVERSION(2).
     */
    protected void readStatus(String data) {
        // Needs at least 20 bytes (40 hex digits): 16 fields plus two bytes each of softcode and
        // softversion. Shorter data throws from the array index or the substring.
        byte[] b = HexHelper.hexStringToBytes(data);
        // Any nonzero byte counts as on; heating and window follow the same rule.
        powerOn = b[0] != 0;
        // Masking turns the signed byte into 0..255, so FF becomes 255 and matches LACKS.
        mode = b[1] & 0xFF;
        manualAuto = b[2] & 0xFF;
        setTemp = b[3] & 0xFF;
        innerTemp = b[4] & 0xFF;
        minSet = b[5] & 0xFF;
        maxSet = b[6] & 0xFF;
        heating = b[7] != 0;
        window = b[8] != 0;
        signal = b[9] & 0xFF;
        modeCheck = b[10] & 0xFF;
        // Bytes 11 to 15, in comfort, save, party, away, program order.
        for (int i = 0; i < modeTemps.length; i++) {
            modeTemps[i] = b[11 + i] & 0xFF;
        }
        // Hex digits 32 to 39 are bytes 16 to 19, copied from the text rather than from b.
        entity.setSoftcode(data.substring(32, 36));
        entity.setSoftversion(data.substring(36, 40));
    }

    /** The slave id as sent: "0000" for a master. */
    protected String slave() {
        // The default "00-00" becomes "0000", while a child's "0102" stays as it is.
        return entity.getSlaveid().replace("-", "");
    }

    protected boolean isMaster() {
        return DataPacketFactory.MASTER.equals(slave());
    }

    /** Queues a request for this device; the observer gets FAIL at once if it cannot be sent. */
    protected void send(Command cmd, String data, DataSendDelegate observer) {
        if (!canSend()) {
            if (observer != null) {
                observer.notifyTcpPacketFailed(DeviceStatus.FAIL);
            }
            return;
        }
        RetainPacket packet = DataPacketFactory.createRetainPacket(entity.getMac(), cmd, slave(), data, observer);
        // The key joins MAC, secondCmd and command. A second request of the same command for the
        // same device replaces one still waiting. A hub's children share its MAC, so secondCmd
        // keeps their packets apart.
        PacketManager.putTcpPacket(packet.getMac() + packet.getSecondCmd() + packet.getCmd(), packet);
    }

    protected void broadcast(Intent intent) {
        // setPackage keeps the intent inside this app.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private boolean canSend() {
        // Both the per-device flag and the app's READY state must hold. If either fails, start
        // returns and send fails at once.
        return connectionOn && SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY;
    }

    /** datatype: "00" status, "01" control reply, "03" program. */
    private void sendDataChange(String datatype) {
        broadcast(new Intent("smartdevice.data.change")
                .putExtra("mac", entity.getMac())
                .putExtra("slaveCode", slave())
                .putExtra("datatype", datatype));
    }

    private float modeTemp(int i) {
        // A lacking mode reads as 0 rather than 107.5, the conversion of 255.
        return modeTemps[i] == LACKS ? 0 : celsius(modeTemps[i]);
    }

    /** A mode the device lacks stays lacking. */
    private void setModeTemp(int i, float temperature) {
        if (modeTemps[i] != LACKS) {
            modeTemps[i] = raw(temperature);
        }
    }

    private static float celsius(int raw) {
        // Float division, so raw 41 gives 0.5 °C where integer division would give 0.
        return raw / 2f - 20;
    }

    private static int raw(float celsius) {
        return Math.round((celsius + 20) * 2);
    }
}
