/*
 * Peer logs a second user into the local server over its own socket and then acts as a plain
 * client that the tests drive. The constructor runs the handshake in a fixed order: it reads the
 * seed packet (1), sends the login (0x15) with the hashed password, waits for the login reply (3),
 * sends its contact list and waits for the list reply (24). send frames a PacketBuffer behind an
 * 8-byte header. expect reads frames and drops any whose id does not match. statusOf and
 * assertStatus build on expect to check the status changes other users cause.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.Socket;

/** A second user at the stand-in, played over its own socket with PacketBuffer. */
final class Peer {
    final Socket socket;
    final DataInputStream in;

    /**
     * Each expect blocks, with at most 5 s per read, so a Peer that has been built is logged in
     * and holds its list snapshot. Every contact goes out with status byte 3. With no contacts,
     * packet 0x12 is sent instead of 0x10.
     */
    Peer(int uin, String password, int status, int... contacts) throws Exception {
        socket = new Socket("127.0.0.1", 8074);
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        PacketBuffer login = packet(0x15, uin);
        // The seed is the first uint32 of the server's packet 1, and the hash goes right after the
        // uin.
        login.writeUInt32(Engine.hash(password, uint32(expect(1), 0)));
        login.writeUInt32(status);
        // These fields total 4+1+4+2+4+2+1+1 = 19 bytes, the exact count the server skips before
        // it reads the rest as a description, so the description is empty.
        login.writeUInt32(0x22);
        login.writeChar('\0');
        login.writeUInt32(0);
        login.writeUInt16(0);
        login.writeUInt32(0);
        login.writeUInt16(0);
        login.writeChar('\0');
        login.writeChar('\u00be');
        send(login);
        expect(3);
        // An id of -1 writes no leading uint32, so the list starts directly with the contact
        // records.
        PacketBuffer list = packet(contacts.length > 0 ? 0x10 : 0x12, -1);
        for (int c : contacts) {
            list.writeUInt32(c);
            list.writeChar('\3');
        }
        send(list);
        expect(24);
    }

    /** A packet with this id and, unless it is -1, a first uint32. */
    static PacketBuffer packet(int id, long first) {
        PacketBuffer packet = new PacketBuffer();
        packet.packetId = id;
        if (first != -1) packet.writeUInt32(first);
        return packet;
    }

    void send(PacketBuffer packet) throws Exception {
        // The header is the packet id and then the payload length, both as uint32. The (byte) cast
        // keeps the low 8 bits of each char.
        byte[] bytes = new byte[8 + packet.length];
        PacketBuffer header = packet(0, packet.packetId);
        header.writeUInt32(packet.length);
        String all = header.getData() + packet.getData();
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) all.charAt(i);
        socket.getOutputStream().write(bytes);
    }

    void status(int status, String description) throws Exception {
        PacketBuffer packet = packet(0x02, status);
        // No terminator follows the description, because the server reads everything after the
        // status as the description.
        for (char c : description.toCharArray()) packet.writeChar(Engine.encodeChar(c));
        send(packet);
    }

    void message(int to, String text) throws Exception {
        PacketBuffer packet = packet(0x0b, to);
        packet.writeUInt32(1);
        packet.writeUInt32(8);
        for (char c : text.toCharArray()) packet.writeChar(Engine.encodeChar(c));
        packet.writeChar('\0');
        send(packet);
    }

    /** Reads packets until one with this id comes; fails on the socket's time-out. */
    PacketBuffer expect(int id) throws Exception {
        while (true) {
            // DataInputStream reads big-endian, and reverseBytes turns that into the protocol's
            // little-endian order.
            int type = Integer.reverseBytes(in.readInt());
            byte[] data = new byte[Integer.reverseBytes(in.readInt())];
            in.readFully(data);
            if (type != id) continue;
            PacketBuffer packet = new PacketBuffer();
            packet.packetId = type;
            StringBuffer chars = new StringBuffer();
            // Masking with 0xff keeps every char in the range 0..255, so the data stays one char
            // per byte, as uint32 expects.
            for (byte b : data) chars.append((char) (b & 0xff));
            packet.setData(chars.toString());
            return packet;
        }
    }

    /** The status change (id 23) that this peer is sent for uin next: its status byte. */
    int statusOf(int uin) throws Exception {
        PacketBuffer packet;
        // Status packets for other uins are consumed and dropped. Offset 4 is the status byte
        // after the 4-byte uin.
        do packet = expect(23); while (uint32(packet, 0) != uin);
        return packet.getData().charAt(4);
    }

    static long uint32(PacketBuffer packet, int at) {
        String d = packet.getData();
        // Bytes are little-endian, for example 0x78,0x56,0x34,0x12 gives 0x12345678. The top byte
        // is widened to long so that a high byte of 0x80 or more cannot make the result negative.
        return d.charAt(at) | d.charAt(at + 1) << 8 | d.charAt(at + 2) << 16 | (long) d.charAt(at + 3) << 24;
    }

    void assertStatus(int uin, int status) throws Exception {
        assertEquals(status, statusOf(uin));
    }

    void close() throws Exception {
        socket.close();
    }
}
