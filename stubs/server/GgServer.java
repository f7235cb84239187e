/*
 * Stand-in for the GG server (no real one can be had here): desktop Java, for runs and tests on this
 * machine. It does the server's work for the packets in shared/gg-protocol.md for the users in
 * users.txt beside it, and answers the HTTP server-address lookup as the phone's HTTP proxy.
 * Start: java stubs/server/GgServer.java [gg-port] [http-port] [users-file]   (8074 8080 stubs/server/users.txt)
 */
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class GgServer {
    /** The single-byte table of the protocol: Polish letters as in the client's PacketHandler. */
    static final Charset TEXT = Charset.forName("windows-1250");
    static final String ADDRESS = "127.0.0.1";

    static final class User {
        int uin;
        String password;
        String[] card; // firstname, lastname, nickname, city
        Session session; // null while not logged in
        int status = 1;
        boolean friendsOnly;
        byte[] description = new byte[0];
        Set<Integer> contacts = new HashSet<Integer>();
        List<byte[]> held = new ArrayList<byte[]>(); // messages waiting for the login
    }

    final Map<Integer, User> users = new HashMap<Integer, User>();
    final ServerSocket gg;
    final ServerSocket http;
    final Random random = new Random();

    public GgServer(int ggPort, int httpPort, String usersFile) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(usersFile), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().length() == 0 || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            User u = new User();
            u.uin = Integer.parseInt(f[0].trim());
            u.password = f[1];
            u.card = new String[] {f[2], f[3], f[4], f[5]};
            users.put(u.uin, u);
        }
        in.close();
        InetAddress local = InetAddress.getByName(ADDRESS);
        gg = new ServerSocket(ggPort, 50, local);
        http = new ServerSocket(httpPort, 50, local);
        accept(gg, false);
        accept(http, true);
    }

    public static void main(String[] args) throws Exception {
        new GgServer(args.length > 0 ? Integer.parseInt(args[0]) : 8074, args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? args[2] : "stubs/server/users.txt");
        System.out.println("GG server stand-in on " + ADDRESS);
    }

    public void close() throws Exception {
        gg.close();
        http.close();
    }

    private void accept(final ServerSocket server, final boolean isHttp) {
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        new Thread() {
                            public void run() {
                                try {
                                    if (isHttp) lookup(s); else new Session(s).serve();
                                } catch (Exception e) {
                                    // the peer went away
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        t.start();
    }

    /** The server-address lookup, asked through this port as the phone's HTTP proxy. */
    void lookup(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        String request = in.readLine();
        while (true) {
            String header = in.readLine();
            if (header == null || header.length() == 0) break;
        }
        boolean known = request != null && request.startsWith("GET ") && request.indexOf("/appsvc/appmsg") > 0;
        String body = known ? "0 " + ADDRESS + ":" + gg.getLocalPort() + " " + ADDRESS : "not found";
        OutputStream out = s.getOutputStream();
        out.write(((known ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
                + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes("ISO-8859-1"));
        out.flush();
        s.close();
    }

    /** The password hash of shared/gg-protocol.md. */
    static int hash(byte[] password, int seed) {
        int x = 0, y = seed;
        for (byte c : password) {
            x = (x & 0xffffff00) | (c & 0xff);
            y ^= x;
            y += x;
            x <<= 8;
            y ^= x;
            x <<= 8;
            y -= x;
            x <<= 8;
            y ^= x;
            y = Integer.rotateLeft(y, y & 31);
        }
        return y;
    }

    static boolean hasDescription(int status) {
        return status == 4 || status == 5 || status == 21 || status == 22;
    }

    /** The status that viewer sees of user: invisible and friends-only hidden as not available. */
    synchronized int statusFor(User user, User viewer) {
        if (user.session == null || user.status == 20 || user.status == 22) return 1;
        if (user.friendsOnly && (viewer == null || !user.contacts.contains(viewer.uin))) return 1;
        return user.status;
    }

    /** One contact's record of a status packet: uin, status, 13 bytes, the description by the rule of its id. */
    synchronized byte[] record(User user, User viewer, boolean list) {
        Packet p = new Packet();
        int status = statusFor(user, viewer);
        p.int32(user.uin).byte8(status).int32(0).int16(0).byte8(0).byte8(0).int32(0).byte8(0);
        if (status == 4 || status == 5 || status == 21) {
            if (list) p.byte8(Math.min(255, user.description.length));
            p.bytes(user.description, list ? Math.min(255, user.description.length) : user.description.length);
        }
        return p.toByteArray();
    }

    /** Sends user's status to every logged-in user who has user on their list. */
    synchronized void announce(User user) {
        for (User other : users.values()) {
            if (other != user && other.session != null && other.contacts.contains(user.uin)) {
                other.session.send(23, record(user, other, false));
            }
        }
    }

    final class Session {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final int seed = random.nextInt();
        User user;
        Set<Integer> pending = new HashSet<Integer>(); // list parts before the last one

        Session(Socket socket) throws Exception {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        void send(int type, byte[] payload) {
            try {
                synchronized (out) {
                    out.write(new Packet().int32(type).int32(payload.length).bytes(payload, payload.length).toByteArray());
                    out.flush();
                }
            } catch (Exception e) {
                // the reader sees the closed socket
            }
        }

        void serve() throws Exception {
            send(1, new Packet().int32(seed).toByteArray());
            try {
                while (true) {
                    int type = Integer.reverseBytes(in.readInt());
                    byte[] data = new byte[Integer.reverseBytes(in.readInt())];
                    in.readFully(data);
                    if (!handle(type, new Reader(data))) break;
                }
            } finally {
                logout();
                socket.close();
            }
        }

        void logout() {
            synchronized (GgServer.this) {
                if (user == null || user.session != this) return;
                user.session = null;
                if (user.status != 1 && user.status != 21) {
                    user.status = 1;
                    user.description = new byte[0];
                }
                announce(user);
            }
        }

        /** Handles one packet; false ends the session. */
        boolean handle(int type, Reader r) throws Exception {
            synchronized (GgServer.this) {
                if (type == 0x15) return login(r);
                if (user == null) return true;
                switch (type) {
                    case 0x02:
                        setStatus(r.int32(), r.rest());
                        announce(user);
                        break;
                    case 0x0b:
                        message(r);
                        break;
                    case 0x0f:
                    case 0x10:
                        while (r.left() >= 5) {
                            pending.add(r.int32());
                            r.byte8();
                        }
                        if (type == 0x10) list(pending);
                        break;
                    case 0x12:
                        list(new HashSet<Integer>());
                        break;
                    case 0x0d:
                    case 0x0e:
                        int uin = r.int32();
                        if (type == 0x0d) user.contacts.add(uin); else user.contacts.remove(uin);
                        User contact = users.get(uin);
                        if (contact != null && type == 0x0d) send(24, record(contact, user, true));
                        if (user.friendsOnly) announce(user);
                        break;
                    case 0x14:
                        directory(r);
                        break;
                    default: // 0x08, the ping, and anything else: no answer
                }
                return true;
            }
        }

        boolean login(Reader r) throws Exception {
            User u = users.get(r.int32());
            int hash = r.int32();
            int status = r.int32();
            r.skip(4 + 1 + 4 + 2 + 4 + 2 + 1 + 1);
            if (u == null || hash != hash(u.password.getBytes(TEXT), seed)) {
                send(9, new byte[0]);
                return false;
            }
            if (u.session != null) {
                u.session.send(11, new byte[0]);
                u.session.socket.close();
            }
            user = u;
            u.session = this;
            setStatus(status, r.rest());
            send(3, new byte[0]);
            for (byte[] m : u.held) send(10, m);
            u.held.clear();
            announce(u);
            return true;
        }

        void setStatus(int status, byte[] description) {
            user.friendsOnly = (status & 0x8000) != 0;
            user.status = status & 0xff;
            user.description = hasDescription(user.status) ? description : new byte[0];
        }

        void list(Set<Integer> uins) {
            boolean changed = !uins.equals(user.contacts);
            user.contacts = new HashSet<Integer>(uins);
            pending = new HashSet<Integer>();
            Packet reply = new Packet();
            for (int uin : user.contacts) {
                User contact = users.get(uin);
                if (contact != null && contact.session != null) {
                    byte[] rec = record(contact, user, true);
                    reply.bytes(rec, rec.length);
                }
            }
            send(24, reply.toByteArray());
            if (changed && user.friendsOnly) announce(user);
        }

        void message(Reader r) throws Exception {
            User to = users.get(r.int32());
            int seq = r.int32();
            int kind = r.int32();
            byte[] text = r.rest();
            if (to == null) return;
            Packet p = new Packet().int32(user.uin).int32(seq).int32((int) (System.currentTimeMillis() / 1000)).int32(kind);
            p.bytes(text, text.length);
            if (text.length == 0 || text[text.length - 1] != 0) p.byte8(0);
            // The sender gets no reply here. The GG server answers each sent message with an
            // acknowledgement packet (id 5) that says whether the message was delivered or queued.
            if (to.session != null) to.session.send(10, p.toByteArray()); else to.held.add(p.toByteArray());
        }

        /**
         * Only FmNumber lookups give results in this stub. The GG public directory also searches
         * by fields such as name and city, which are ignored here.
         */
        void directory(Reader r) throws Exception {
            r.byte8();
            int seq = r.int32();
            String[] query = new String(r.rest(), TEXT).split("\0");
            Packet p = new Packet().byte8(5).int32(seq);
            for (int i = 0; i + 1 < query.length; i += 2) {
                User u = query[i].equals("FmNumber") ? users.get(Integer.parseInt(query[i + 1].trim())) : null;
                if (u == null) continue;
                String[] names = {"FmNumber", "firstname", "lastname", "nickname", "city"};
                String[] values = {Integer.toString(u.uin), u.card[0], u.card[1], u.card[2], u.card[3]};
                for (int k = 0; k < names.length; k++) {
                    p.text(names[k]).byte8(0).text(values[k]).byte8(0);
                }
            }
            send(14, p.toByteArray());
        }
    }

    /** Little-endian payload builder. */
    static final class Packet extends ByteArrayOutputStream {
        Packet byte8(int v) {
            write(v);
            return this;
        }

        Packet int16(int v) {
            return byte8(v).byte8(v >> 8);
        }

        Packet int32(int v) {
            return int16(v).int16(v >> 16);
        }

        Packet bytes(byte[] b, int n) {
            write(b, 0, n);
            return this;
        }

        Packet text(String s) {
            byte[] b = s.getBytes(TEXT);
            return bytes(b, b.length);
        }
    }

    static final class Reader {
        final byte[] data;
        int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        int left() {
            return data.length - pos;
        }

        int byte8() throws Exception {
            if (pos >= data.length) throw new Exception("short packet");
            return data[pos++] & 0xff;
        }

        int int32() throws Exception {
            return byte8() | byte8() << 8 | byte8() << 16 | byte8() << 24;
        }

        void skip(int n) {
            pos = Math.min(data.length, pos + n);
        }

        byte[] rest() {
            byte[] b = new byte[left()];
            System.arraycopy(data, pos, b, 0, b.length);
            pos = data.length;
            return b;
        }
    }
}
