/*
 * Stand-in for the vendor cloud and thermostats (not the real service): the packet codec.
 * Frame: LEN(2, whole packet, big-endian) TOKEN(4) CRC(2, CRC-16/MODBUS of the plain content, high byte first),
 * then the content XORed with TOKEN: TYPE(1) SERVERMAC(6) DEVICEMAC(6) SERIAL(2) CMD(1) SLAVE(2) DATA.
 */
package standin.cloud;

import java.io.IOException;

final class Frame {
    static final int HEADER = 8;
    static final int FIELDS = 18;

    byte[] token;
    int type;
    String serverMac;
    String deviceMac;
    int serial;
    int cmd;
    String slave;
    byte[] data;

    Frame(byte[] token, int type, String serverMac, String deviceMac, int serial, int cmd, String slave, byte[] data) {
        this.token = token;
        this.type = type;
        this.serverMac = serverMac;
        this.deviceMac = deviceMac;
        this.serial = serial;
        this.cmd = cmd;
        this.slave = slave;
        this.data = data;
    }

    /** A reply to this frame: TYPE 81, the same macs, serial, command and slave; DATA is RESULT then body. */
    Frame reply(byte[] token, int result, byte[] body) {
        return new Frame(token, 0x81, serverMac, deviceMac, serial, cmd, slave, concat(new byte[]{(byte) result}, body));
    }

    static Frame decode(byte[] packet) throws IOException {
        if (packet.length < HEADER + FIELDS || ((packet[0] & 0xFF) << 8 | (packet[1] & 0xFF)) != packet.length) {
            throw new IOException("bad length " + hex(packet));
        }
        byte[] token = slice(packet, 2, 4);
        byte[] content = xor(token, slice(packet, HEADER, packet.length - HEADER));
        byte[] crc = crc16(content);
        if (crc[0] != packet[6] || crc[1] != packet[7]) {
            throw new IOException("bad CRC " + hex(packet));
        }
        return new Frame(token, content[0] & 0xFF, hex(slice(content, 1, 6)), hex(slice(content, 7, 6)),
                (content[13] & 0xFF) << 8 | (content[14] & 0xFF), content[15] & 0xFF, hex(slice(content, 16, 2)),
                slice(content, FIELDS, content.length - FIELDS));
    }

    byte[] encode() {
        byte[] content = concat(new byte[]{(byte) type}, bytes(serverMac), bytes(deviceMac),
                new byte[]{(byte) (serial >> 8), (byte) serial, (byte) cmd}, bytes(slave), data);
        int len = HEADER + content.length;
        return concat(new byte[]{(byte) (len >> 8), (byte) len}, token, crc16(content), xor(token, content));
    }

    static byte[] crc16(byte[] b) {
        int crc = 0xFFFF;
        for (byte x : b) {
            crc ^= x & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    static byte[] xor(byte[] token, byte[] content) {
        byte[] out = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            out[i] = (byte) (content[i] ^ token[i % 4]);
        }
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] slice(byte[] b, int from, int len) {
        byte[] out = new byte[len];
        System.arraycopy(b, from, out, 0, len);
        return out;
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }
}
