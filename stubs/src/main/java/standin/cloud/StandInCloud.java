/*
 * Stand-in for the vendor cloud and thermostats (not the real service). Plain Java SE, shares no code with the app.
 * TCP 2026: the app's relay protocol, answered from the thermostats' state in stubs/thermostats.txt
 * (system property "standin.data" overrides the path). UDP at device.net.ip (default 127.0.0.1): the devices that
 * wait to be added listen on 10000 (one-key), 44444 (AP account) and 49999 (SmartLink stand-in).
 * State lives in memory only. Run: java standin.cloud.StandInCloud [host]
 */
package standin.cloud;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInCloud {
    static final String SERVER_MAC = "ACCF23000000";
    static final int TCP_PORT = 2026;
    static final int ONE_KEY_PORT = 10000;
    static final int AP_PORT = 44444;
    static final int SMARTLINK_PORT = 49999;
    private static final byte[] NONE = new byte[0];
    private static final byte[] AP_HEAD = "2026APCG".getBytes(StandardCharsets.US_ASCII);

    private final Map<String, Thermostat> masters = new LinkedHashMap<String, Thermostat>();
    private final Set<Client> clients = ConcurrentHashMap.<Client>newKeySet();
    private final Map<Thermostat, ScheduledFuture<?>> pairing = new HashMap<Thermostat, ScheduledFuture<?>>();
    private final List<DatagramSocket> udp = new ArrayList<DatagramSocket>();
    private final AtomicInteger pushSerial = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return daemon(r, "stand-in pairing");
        }
    });
    private final ServerSocket server;
    private volatile boolean running = true;

    public static StandInCloud start(String host, int port) throws IOException {
        return new StandInCloud(host, port, System.getProperty("standin.data", "stubs/thermostats.txt"));
    }

    private StandInCloud(String host, int port, String dataPath) throws IOException {
        load(dataPath);
        String deviceIp = System.getProperty("device.net.ip", "127.0.0.1");
        server = new ServerSocket();
        try {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(host, port));
            for (int p : new int[]{ONE_KEY_PORT, AP_PORT, SMARTLINK_PORT}) {
                final DatagramSocket s = new DatagramSocket(new InetSocketAddress(deviceIp, p));
                udp.add(s);
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        listen(s);
                    }
                }, "stand-in udp " + p).start();
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
        daemon(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stand-in accept").start();
        log("serving " + host + ":" + port + ", devices at " + deviceIp);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "127.0.0.1", TCP_PORT);
        new CountDownLatch(1).await();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (DatagramSocket s : udp) {
            s.close();
        }
        dropConnections();
        timer.shutdownNow();
    }

    public void dropConnections() {
        for (Client c : clients) {
            c.close();
        }
    }

    public synchronized Thermostat thermostat(String mac, String slave) {
        Thermostat m = masters.get(mac.toUpperCase());
        return m == null ? null : find(m, slave == null ? "0000" : slave.replace("-", ""));
    }

    private static Thermostat find(Thermostat master, String slave) {
        if (slave.equals("0000")) {
            return master;
        }
        for (Thermostat c : master.children) {
            if (c.slave.equalsIgnoreCase(slave)) {
                return c;
            }
        }
        return null;
    }

    private void accept() {
        while (running) {
            try {
                Socket s = server.accept();
                Client c = new Client(s);
                clients.add(c);
                daemon(c, "stand-in client " + s.getPort()).start();
            } catch (IOException e) {
                if (running) {
                    log("accept: " + e);
                }
            }
        }
    }

    private class Client implements Runnable {
        final Socket socket;
        volatile byte[] token;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readUnsignedShort();
                    if (len < Frame.HEADER + Frame.FIELDS || len > 4096) {
                        throw new IOException("bad length " + len);
                    }
                    byte[] packet = new byte[len];
                    packet[0] = (byte) (len >> 8);
                    packet[1] = (byte) len;
                    in.readFully(packet, 2, len - 2);
                    Frame f;
                    try {
                        f = Frame.decode(packet);
                    } catch (IOException e) {
                        log("dropped: " + e.getMessage());
                        continue;
                    }
                    send(handle(this, f));
                }
            } catch (IOException e) {
                log("client " + socket.getPort() + " gone: " + e);
            } finally {
                close();
            }
        }

        synchronized void send(Frame f) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(f.encode());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void push(int cmd, String mac, String slave, byte[] data) {
            if (token != null) {
                send(new Frame(token, 0x82, SERVER_MAC, mac, pushSerial.incrementAndGet() & 0xFFFF, cmd, slave, data));
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized Frame handle(Client c, Frame f) {
        log(String.format("cmd %02X %s/%s data %s", f.cmd, f.deviceMac, f.slave, Frame.hex(f.data)));
        if (f.cmd == 0x01) {
            byte[] token = new byte[4];
            random.nextBytes(token);
            Frame r = f.reply(f.token, 0, Frame.concat(token, Frame.bytes(SERVER_MAC)));
            c.token = token;
            return r;
        }
        if (c.token == null) {
            return f.reply(f.token, 2, NONE);
        }
        byte[] tk = c.token;
        if (f.cmd == 0x02) {
            return f.reply(tk, 0, NONE);
        }
        Thermostat m = masters.get(f.deviceMac);
        if (f.cmd == 0x03) {
            return m != null && m.online ? f.reply(tk, 0, Frame.bytes(m.type + m.vcode)) : f.reply(tk, 1, NONE);
        }
        Thermostat t = m == null ? null : find(m, f.slave);
        if (t == null || f.cmd == 0x10 && (f.data.length < 6 || !Frame.hex(Frame.slice(f.data, 0, 6)).equals(t.vcode))) {
            return f.reply(tk, 2, NONE);
        }
        if (!t.reachable(m)) {
            return f.reply(tk, 1, NONE);
        }
        switch (f.cmd) {
            case 0x10:
            case 0x11:
                return f.reply(tk, 0, t.status());
            case 0x12:
                if (t.isHub() || f.data.length < 4) {
                    break;
                }
                t.control(f.data);
                for (Client o : clients) {
                    if (o != c) {
                        o.push(0x30, t.mac, t.slave, t.status());
                    }
                }
                return f.reply(tk, 0, t.status());
            case 0x13:
                return f.reply(tk, 0, Frame.bytes(t.program));
            case 0x14:
                String p = Frame.hex(f.data);
                if (t.isHub() || p.length() < 4 || Thermostat.payloadLength(p.substring(0, 4)) * 2 + 4 != p.length()
                        || !t.program.equals("FFFF") && !t.program.startsWith(p.substring(0, 4))) {
                    break;
                }
                t.program = p;
                return f.reply(tk, 0, f.data);
            case 0x15:
                if (f.data.length > 0 && f.data[0] == 1) {
                    if (f.data.length < 2) {
                        break;
                    }
                    t.zone = f.data[1] & 0xFF;
                }
                return f.reply(tk, 0, new byte[]{(byte) t.zone});
            case 0x20:
                if (!t.isHub()) {
                    break;
                }
                pair(c, t);
                return f.reply(tk, 0, NONE);
            case 0x22:
                if (!t.isHub()) {
                    break;
                }
                ScheduledFuture<?> pending = pairing.remove(t);
                if (pending != null) {
                    pending.cancel(false);
                }
                return f.reply(tk, 0, NONE);
            case 0x23:
                if (t == m) {
                    break;
                }
                m.children.remove(t);
                return f.reply(tk, 0, NONE);
            default:
                break;
        }
        return f.reply(tk, 2, NONE);
    }

    /** The hub pairs a new child about a second after SLAVE_ADD unless SLAVE_CANCEL comes first. */
    private void pair(final Client c, final Thermostat hub) {
        ScheduledFuture<?> old = pairing.remove(hub);
        if (old != null) {
            old.cancel(false);
        }
        pairing.put(hub, timer.schedule(new Runnable() {
            @Override
            public void run() {
                Thermostat child;
                synchronized (StandInCloud.this) {
                    if (pairing.remove(hub) == null || !hub.online) {
                        return;
                    }
                    int id = 0x0100;
                    for (Thermostat t : hub.children) {
                        id = Math.max(id, Integer.parseInt(t.slave, 16));
                    }
                    child = Thermostat.paired(hub, String.format("%04X", id + 1), hub.pairType);
                    hub.children.add(child);
                }
                log("hub " + hub.mac + " paired " + child.slave);
                c.push(0x21, hub.mac, "0000", Frame.bytes(child.slave + child.type));
            }
        }, 1, TimeUnit.SECONDS));
    }

    private void listen(DatagramSocket s) {
        byte[] buf = new byte[1024];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                byte[] out = provision(s.getLocalPort(), Frame.slice(buf, 0, p.getLength()));
                if (out != null) {
                    s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (running) {
                    log("udp " + s.getLocalPort() + ": " + e.getMessage());
                }
            }
        }
    }

    /** A device waiting to be added takes its settings from the datagram, comes online and answers. */
    private synchronized byte[] provision(int port, byte[] in) throws IOException {
        Thermostat t = null;
        for (Thermostat m : masters.values()) {
            if (m.waitingAdd) {
                t = m;
                break;
            }
        }
        if (t == null) {
            log("udp " + port + ": no device waits to be added");
            return null;
        }
        byte[] out;
        if (port == ONE_KEY_PORT) {
            Frame f = Frame.decode(in);
            if (f.type != 0x02 || f.cmd != 0x33 || f.data.length < 1) {
                return null;
            }
            t.zone = f.data[0] & 0xFF;
            out = new Frame(f.token, 0x81, f.serverMac, t.mac, f.serial, 0x33, f.slave,
                    Frame.bytes(t.type + t.vcode)).encode();
        } else if (port == AP_PORT) {
            int ssidLen = in.length > 16 ? in[15] & 0xFF : 0;
            int zoneAt = 17 + ssidLen + (in.length > 16 ? in[16] & 0xFF : 0) + 1;
            if (in.length <= zoneAt || !Frame.hex(Frame.slice(in, 0, 8)).equals(Frame.hex(AP_HEAD)) || in[14] != 1) {
                return null;
            }
            log("AP account for Wi-Fi " + new String(in, 17, ssidLen, StandardCharsets.UTF_8));
            t.zone = in[zoneAt] & 0xFF;
            out = Frame.concat(AP_HEAD, Frame.bytes(t.mac), new byte[]{2});
        } else {
            String s = new String(in, StandardCharsets.UTF_8);
            if (!s.startsWith("SMARTLINK") || s.indexOf('\n') < 0) {
                return null;
            }
            log("SmartLink for Wi-Fi " + s.substring(9, s.indexOf('\n')));
            out = ("SMARTLINK_OK," + t.mac).getBytes(StandardCharsets.US_ASCII);
        }
        t.waitingAdd = false;
        t.online = true;
        log("device " + t.mac + " is online");
        return out;
    }

    private void load(String path) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
        try {
            Thermostat master = null;
            int n = 0;
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                n++;
                line = line.replaceAll("#.*", "").trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] tok = line.split("\\s+");
                try {
                    Thermostat t;
                    int next;
                    if (tok[0].equals("thermostat")) {
                        t = new Thermostat(check(tok[1], 12), "0000", check(tok[2], 8), check(tok[3], 12));
                        master = t;
                        masters.put(t.mac, t);
                        next = 4;
                    } else if (tok[0].equals("child") && master != null && master.isHub()) {
                        t = new Thermostat(master.mac, check(tok[1], 4), check(tok[2], 8), master.vcode);
                        t.zone = master.zone;
                        master.children.add(t);
                        next = 3;
                    } else {
                        throw new IllegalArgumentException("expected thermostat, or child after a hub");
                    }
                    t.online = tok[next].equals("online");
                    t.waitingAdd = tok[next].equals("waiting");
                    if (!t.online && !t.waitingAdd && !tok[next].equals("offline")) {
                        throw new IllegalArgumentException("state " + tok[next]);
                    }
                    for (int i = next + 1; i < tok.length; i++) {
                        int eq = tok[i].indexOf('=');
                        t.set(tok[i].substring(0, eq), tok[i].substring(eq + 1));
                    }
                } catch (RuntimeException e) {
                    throw new IOException(path + ":" + n + ": " + e.getMessage(), e);
                }
            }
        } finally {
            r.close();
        }
    }

    private static String check(String hex, int digits) {
        if (!hex.matches("[0-9A-Fa-f]{" + digits + "}")) {
            throw new IllegalArgumentException(hex + " is not " + digits + " hex digits");
        }
        return hex.toUpperCase();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void log(String s) {
        System.out.println("[stand-in cloud] " + s);
    }
}
