/*
 * Stand-in for the vendor cloud and thermostats (not the real devices): one thermostat, a hub or a hub's child.
 * Temperatures are raw bytes, (°C + 20) * 2; 0xFF in modeTemps means the device lacks that mode.
 */
package standin.cloud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Thermostat {
    static final String HEAT = "00000101";
    static final String VALVE = "00000102";
    static final String COLD_HEAT = "00000103";
    static final String HUB = "00000201";

    public String mac;
    public String slave;
    public String type;
    public String vcode;
    public volatile boolean online;
    public volatile boolean waitingAdd;
    public volatile int power = 1;
    public volatile int mode;
    public volatile int manualAuto;
    public volatile int setTemp = raw(21);
    public volatile int innerTemp = raw(20);
    public volatile int minSet = raw(5);
    public volatile int maxSet = raw(35);
    public volatile int window;
    public volatile int signal = 4;
    public volatile int modeCheck = 4;
    public final int[] modeTemps = {raw(21), raw(17), raw(23), raw(12), raw(20)};
    public volatile String program = "FFFF";
    public volatile int zone;
    public volatile String softCode = "0001";
    public volatile String softVersion = "0100";
    public final List<Thermostat> children = new CopyOnWriteArrayList<Thermostat>();
    String pairType = HEAT;

    Thermostat(String mac, String slave, String type, String vcode) {
        this.mac = mac;
        this.slave = slave;
        this.type = type;
        this.vcode = vcode;
        if (VALVE.equals(type)) {
            maxSet = raw(30);
            modeCheck = 3;
            modeTemps[2] = 0xFF;
        } else if (COLD_HEAT.equals(type)) {
            minSet = raw(10);
            maxSet = raw(32);
            modeCheck = 2;
            modeTemps[0] = raw(24);
            modeTemps[1] = raw(26);
            modeTemps[2] = 0xFF;
            modeTemps[3] = 0xFF;
            modeTemps[4] = raw(22);
            setTemp = raw(24);
        }
    }

    /** A child that a hub has just paired: the factory 24-hour program, economic at night and weekday office hours. */
    static Thermostat paired(Thermostat hub, String slave, String type) {
        Thermostat t = new Thermostat(hub.mac, slave, type, hub.vcode);
        StringBuilder p = new StringBuilder("0118");
        for (int h = 0; h < 24; h++) {
            p.append(h < 6 || h == 23 ? "7F" : h < 8 ? "60" : h < 17 || h == 22 ? "1F" : "00");
        }
        t.program = p.toString();
        t.zone = hub.zone;
        t.online = true;
        return t;
    }

    static int raw(double celsius) {
        return (int) Math.round((celsius + 20) * 2);
    }

    boolean isHub() {
        return HUB.equals(type);
    }

    /** A hub's children answer only while the hub is online. */
    boolean reachable(Thermostat master) {
        return master.online && online;
    }

    byte[] status() {
        if (isHub()) {
            StringBuilder sb = new StringBuilder(String.format("%02X", children.size()));
            for (Thermostat c : children) {
                sb.append(c.slave).append(c.type);
            }
            return Frame.bytes(sb.append(softCode).append(softVersion).toString());
        }
        int heating = power == 1 && innerTemp < setTemp ? 1 : 0;
        byte[] b = new byte[]{(byte) power, (byte) mode, (byte) manualAuto, (byte) setTemp, (byte) innerTemp,
                (byte) minSet, (byte) maxSet, (byte) heating, (byte) window, (byte) signal, (byte) modeCheck,
                (byte) modeTemps[0], (byte) modeTemps[1], (byte) modeTemps[2], (byte) modeTemps[3], (byte) modeTemps[4]};
        return Frame.concat(b, Frame.bytes(softCode), Frame.bytes(softVersion));
    }

    /** CONTROL data: POWER MODE MANUAL_AUTO SET_TEMP and the five mode temperatures; 0xFF or an invalid value leaves a field. */
    void control(byte[] d) {
        int v = d[0] & 0xFF;
        if (v <= 1) {
            power = v;
        }
        v = d[1] & 0xFF;
        if (v <= 4 && modeTemps[v] != 0xFF) {
            mode = v;
        }
        v = d[2] & 0xFF;
        if (COLD_HEAT.equals(type) && v <= 1) {
            manualAuto = v;
        }
        v = d[3] & 0xFF;
        if (v != 0xFF) {
            setTemp = clamp(v);
        }
        for (int i = 0; i < 5 && 4 + i < d.length; i++) {
            v = d[4 + i] & 0xFF;
            if (v != 0xFF && modeTemps[i] != 0xFF) {
                modeTemps[i] = clamp(v);
            }
        }
    }

    private int clamp(int v) {
        return Math.max(minSet, Math.min(maxSet, v));
    }

    /** Bytes of a program after its 2-byte header, by format; -1 for an unknown header. */
    static int payloadLength(String header) {
        if ("0506".equals(header)) {
            return 18 * 3;
        } else if ("0204".equals(header)) {
            return 12 * 2;
        } else if ("0A30".equals(header)) {
            return 48;
        } else if ("0118".equals(header)) {
            return 24;
        } else if ("0706".equals(header)) {
            return 7 * 6 * 3;
        } else if ("0707".equals(header)) {
            return 7 * 7 * 3;
        } else if ("0404".equals(header)) {
            return 7 * 4 * 3;
        }
        return -1;
    }

    /** Applies the key=value settings of a data-file line. */
    void set(String key, String value) {
        if (key.equals("power")) {
            power = Integer.parseInt(value);
        } else if (key.equals("mode")) {
            mode = Integer.parseInt(value, 16);
        } else if (key.equals("manualAuto")) {
            manualAuto = Integer.parseInt(value, 16);
        } else if (key.equals("set")) {
            setTemp = raw(Double.parseDouble(value));
        } else if (key.equals("inner")) {
            innerTemp = raw(Double.parseDouble(value));
        } else if (key.equals("min")) {
            minSet = raw(Double.parseDouble(value));
        } else if (key.equals("max")) {
            maxSet = raw(Double.parseDouble(value));
        } else if (key.equals("temps")) {
            String[] t = value.split(",");
            for (int i = 0; i < 5; i++) {
                modeTemps[i] = t[i].equals("-") ? 0xFF : raw(Double.parseDouble(t[i]));
            }
        } else if (key.equals("window")) {
            window = Integer.parseInt(value);
        } else if (key.equals("signal")) {
            signal = Integer.parseInt(value);
        } else if (key.equals("check")) {
            modeCheck = Integer.parseInt(value);
        } else if (key.equals("soft")) {
            softCode = value.substring(0, 4).toUpperCase();
            softVersion = value.substring(5, 9).toUpperCase();
        } else if (key.equals("zone")) {
            zone = Integer.parseInt(value) & 0xFF;
        } else if (key.equals("program")) {
            String p = value.toUpperCase();
            if (!p.equals("FFFF") && payloadLength(p.substring(0, 4)) * 2 + 4 != p.length()) {
                throw new IllegalArgumentException("program of " + mac + "/" + slave + " has the wrong length");
            }
            program = p;
        } else if (key.equals("pair")) {
            pairType = value;
        } else {
            throw new IllegalArgumentException("unknown key " + key);
        }
    }
}
