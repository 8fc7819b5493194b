// Stand-in for the dispatch centre's TCP server (a server that commands the drivers, which can't
// be had here). It speaks the frames of the driver app and answers from its state: drivers,
// wait areas, calls, notices and cars read from a plain data file (sample: stubs/servers/sample-data.txt).
// The centre's own actions are methods (offer, withdraw, notice, noticeResult, chat, cancel, board, done)
// and the same words on standard input when it runs alone.
package com.calvavia.stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchServer implements AutoCloseable {
    /** A driver of the data file and the state of the driver's session. */
    public static class Driver {
        public String phone, name, bizName, carInfo, carNum, repNum, carColor, centerName;
        public int did;
        public volatile int nx, ny, searchDist, workState, waitArea;
        public final List<String> chat = new CopyOnWriteArrayList<>();
        public final List<int[]> acks = new CopyOnWriteArrayList<>();
        public final List<byte[]> frames = new CopyOnWriteArrayList<>();
        volatile OutputStream out;
    }

    public static class Call {
        public int gid, id, snx, sny, enx, eny, regdate, setdate, rundate, donedate, driver, day;
        public volatile int res;
        public String cid, phone1, phone2, startgu, startdong, startdetail, startname, endgu, enddong, enddetail, endname, memo;
    }

    public final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    public final Map<Integer, Call> calls = new LinkedHashMap<>();
    final Map<Integer, String> areaNames = new LinkedHashMap<>();
    final Map<Integer, List<int[]>> areaPoints = new LinkedHashMap<>();
    final Map<Integer, List<Integer>> waiting = new LinkedHashMap<>();
    final List<String[]> results = new ArrayList<>();
    final List<String[]> notices = new ArrayList<>();
    public final List<String> cars = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public DispatchServer(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("`", -1);
            if (line.startsWith("#") || f.length < 2) continue;
            if (f[0].equals("driver")) {
                Driver d = new Driver();
                d.phone = f[1]; d.did = Integer.parseInt(f[2]); d.name = f[3]; d.bizName = f[4]; d.carInfo = f[5];
                d.carNum = f[6]; d.repNum = f[7]; d.carColor = f[8]; d.centerName = f[9];
                drivers.put(Integer.parseInt(f[1]), d);
            } else if (f[0].equals("area")) {
                int id = Integer.parseInt(f[1]);
                areaNames.put(id, f[2]);
                List<int[]> points = new ArrayList<>();
                for (String p : f[3].trim().split(" +")) {
                    String[] xy = p.split(",");
                    points.add(new int[]{deg(xy[0]), deg(xy[1])});
                }
                areaPoints.put(id, points);
                waiting.put(id, new ArrayList<>());
            } else if (f[0].equals("call")) {
                Call c = new Call();
                c.gid = Integer.parseInt(f[1]); c.id = Integer.parseInt(f[2]); c.cid = f[3];
                c.snx = deg(f[4]); c.sny = deg(f[5]); c.enx = deg(f[6]); c.eny = deg(f[7]);
                c.phone1 = f[8]; c.phone2 = f[9]; c.startgu = f[10]; c.startdong = f[11]; c.startdetail = f[12];
                c.startname = f[13]; c.endgu = f[14]; c.enddong = f[15]; c.enddetail = f[16]; c.endname = f[17]; c.memo = f[18];
                c.regdate = (int) (System.currentTimeMillis() / 1000) - 600;
                c.res = f.length > 21 ? Integer.parseInt(f[20]) : 0;
                if (c.res > 0) {
                    c.driver = drivers.get(Integer.parseInt(f[19])).did;
                    c.day = Integer.parseInt(f[21]);
                    c.setdate = c.regdate + 60; c.rundate = c.regdate + 300; c.donedate = c.regdate + 1500;
                }
                calls.put(c.gid, c);
            } else if (f[0].equals("result") || f[0].equals("notice")) {
                (f[0].equals("result") ? results : notices).add(f);
            } else if (f[0].equals("car")) {
                cars.add(f[1]);
            }
        }
        server = new ServerSocket(port);
        Thread t = new Thread(this::accept, "dispatch-server");
        t.setDaemon(true);
        t.start();
    }

    static int deg(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 3600000);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Driver d : drivers.values()) if (d.out != null) d.out.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> session(s), "dispatch-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket socket) {
        Driver me = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                if (in.readUnsignedByte() != 2) continue;
                int len = in.readUnsignedShort();
                byte[] f = new byte[len];
                f[0] = 2; f[1] = (byte) (len >> 8); f[2] = (byte) len;
                in.readFully(f, 3, len - 3);
                if (f[3] == 11) {
                    me = drivers.get(getInt(f, 4));
                    if (me == null) {
                        send(s.getOutputStream(), frame(12, ints(getInt(f, 4))));
                        continue;
                    }
                    me.out = s.getOutputStream();
                }
                if (me == null) continue;
                me.frames.add(f);
                if (!handle(me, f)) return;
            }
        } catch (IOException e) {
            // the driver went away
        } finally {
            if (me != null) me.out = null;
        }
    }

    /** Answers one frame of a logged-in driver; false ends the session. */
    synchronized boolean handle(Driver d, byte[] f) throws IOException {
        int type = f[3];
        switch (type) {
            case 11: {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                p.write(ints(d.did, 100, 0), 0, 12);
                p.write(new byte[]{0, 0, 0, 1, 0, 1, 0, 0, 0, 15, 1, 1, 5, 0, (byte) (d.workState = 1)}, 0, 15);
                text(p, d.name + "`" + d.bizName + "`" + d.carInfo + "`" + d.carNum + "`" + d.repNum + "`" + d.carColor + "`" + d.centerName);
                reply(d, 11, p.toByteArray());
                break;
            }
            case 37: {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                p.write(areaNames.size());
                for (Map.Entry<Integer, String> a : areaNames.entrySet()) {
                    byte[] name = a.getValue().getBytes(StandardCharsets.UTF_8);
                    List<int[]> pts = areaPoints.get(a.getKey());
                    p.write(a.getKey() >> 8); p.write(a.getKey());
                    p.write(waiting.get(a.getKey()).size());
                    p.write(name.length); p.write(name, 0, name.length);
                    p.write(pts.size());
                    for (int i = 0; i < pts.size(); i++) {
                        p.write(i + 1);
                        p.write(ints(pts.get(i)[0], pts.get(i)[1]), 0, 8);
                    }
                }
                reply(d, 37, p.toByteArray());
                break;
            }
            case 36: {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                List<String[]> mine = new ArrayList<>();
                for (String[] r : results) if (r[1].equals(d.phone)) mine.add(r);
                p.write(mine.size());
                for (String[] r : mine) {
                    p.write(ints(Integer.parseInt(r[2])), 0, 4);
                    p.write(shorts(Integer.parseInt(r[3]), Integer.parseInt(r[4])), 0, 4);
                }
                reply(d, 36, p.toByteArray());
                break;
            }
            case 97:
            case 95: {
                int day = getInt(f, 8);
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                List<Call> mine = new ArrayList<>();
                for (Call c : calls.values()) if (c.driver == d.did && c.res > 0 && (type == 97 ? c.day == 0 : c.day == day)) mine.add(c);
                mine.sort((a, b) -> b.setdate - a.setdate);
                p.write(mine.size());
                for (Call c : mine) {
                    p.write(ints(c.gid, c.id, c.snx, c.sny, c.enx, c.eny, c.regdate, c.setdate, c.rundate, c.donedate), 0, 40);
                    p.write(shorts(0), 0, 2);
                    p.write(new byte[]{(byte) c.res, 1, 0, 0}, 0, 4);
                    byte[] t = (c.cid + "`" + c.phone1 + "`" + c.phone2 + "`" + c.startgu + "`" + c.startdong + "`" + c.startdetail + "`" + c.startname
                            + "`" + c.endgu + "`" + c.enddong + "`" + c.enddetail + "`" + c.endname + "`" + c.memo).getBytes(StandardCharsets.UTF_8);
                    p.write(shorts(t.length), 0, 2);
                    p.write(t, 0, t.length);
                }
                reply(d, type, p.toByteArray());
                break;
            }
            case 31: {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                List<String[]> mine = new ArrayList<>();
                for (String[] n : notices) if (n[1].equals(d.phone)) mine.add(n);
                p.write(mine.size());
                for (String[] n : mine) {
                    p.write(ints(Integer.parseInt(n[2]), Integer.parseInt(n[3])), 0, 8);
                    p.write(Integer.parseInt(n[4])); p.write(0);
                    byte[] t = (n[5] + "`" + n[6]).getBytes(StandardCharsets.UTF_8);
                    p.write(shorts(t.length), 0, 2);
                    p.write(t, 0, t.length);
                }
                reply(d, 31, p.toByteArray());
                break;
            }
            case 39: {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                p.write(waiting.size());
                for (Map.Entry<Integer, List<Integer>> w : waiting.entrySet()) p.write(shorts(w.getKey(), w.getValue().size()), 0, 4);
                reply(d, 39, p.toByteArray());
                break;
            }
            case 54:
                reply(d, 54, String.join("`", cars).getBytes(StandardCharsets.UTF_8));
                break;
            case 55:
                d.carNum = new String(f, 8, f.length - 9, StandardCharsets.UTF_8);
                break;
            case 38: {
                int area = getShort(f, 8);
                for (List<Integer> w : waiting.values()) w.remove((Integer) d.did);
                d.waitArea = area;
                int rank = 0;
                if (waiting.containsKey(area)) {
                    waiting.get(area).add(d.did);
                    rank = waiting.get(area).size();
                }
                reply(d, 38, shorts(area, rank));
                break;
            }
            case 24: {
                d.nx = getInt(f, 12); d.ny = getInt(f, 16); d.workState = f[26]; d.searchDist = (f[27] & 0xff) * 1000;
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                List<Call> near = new ArrayList<>();
                for (Call c : calls.values()) if (c.res == 0 && meters(c.snx, c.sny, d.nx, d.ny) <= d.searchDist) near.add(c);
                if (near.isEmpty()) {
                    reply(d, 24, ints(d.did));
                    break;
                }
                p.write(near.size());
                for (Call c : near) {
                    p.write(ints(c.gid, c.snx, c.sny, c.regdate), 0, 16);
                    p.write(shorts(0), 0, 2);
                    p.write(1); p.write(0);
                    byte[] t = (c.startgu + "`" + c.startdong + "`" + c.startdetail + "`" + c.startname + "`" + c.endgu + "`" + c.enddong
                            + "`" + c.enddetail + "`" + c.endname + "`" + c.memo + "`" + c.cid).getBytes(StandardCharsets.UTF_8);
                    p.write(shorts(t.length), 0, 2);
                    p.write(t, 0, t.length);
                }
                reply(d, 94, p.toByteArray());
                break;
            }
            case 22:
            case 94: {
                Call c = calls.get(getInt(f, 8));
                if (c == null || c.res != 0 || (type == 94 && !c.cid.equals(new String(f, 28, 12, StandardCharsets.UTF_8)))) {
                    // reason 2: the customer withdrew the call; 1: another car has it
                    reply(d, 23, concat(ints(getInt(f, 8)), new byte[]{(byte) (c != null && c.res == 4 && c.driver == 0 ? 2 : 1)}));
                    break;
                }
                c.res = 1; c.driver = d.did; c.setdate = (int) (System.currentTimeMillis() / 1000);
                d.workState = 2;
                reply(d, 22, concat(ints(c.gid, c.id, c.enx, c.eny), (c.cid + "`" + c.phone1 + "`" + c.phone2 + "`" + "`" + c.startgu + "`" + c.endgu).getBytes(StandardCharsets.UTF_8)));
                break;
            }
            case 23:
                break;
            case 28:
            case 29: {
                Call c = running(d);
                if (c != null) {
                    c.res = type == 28 ? 2 : 3;
                    if (type == 28) c.rundate = (int) (System.currentTimeMillis() / 1000);
                    else c.donedate = (int) (System.currentTimeMillis() / 1000);
                }
                break;
            }
            case 93: {
                Call c = byId(getInt(f, 8));
                if (c != null && c.driver == d.did) c.res = 4;
                reply(d, 93, ints(getInt(f, 8)));
                break;
            }
            case 92:
                d.acks.add(new int[]{92, getInt(f, 8)});
                break;
            case 41:
                d.chat.add(new String(f, 8, f.length - 9, StandardCharsets.UTF_8));
                break;
            case 99:
                for (List<Integer> w : waiting.values()) w.remove((Integer) d.did);
                return false;
            default:
                break;
        }
        return true;
    }

    Call running(Driver d) {
        for (Call c : calls.values()) if (c.driver == d.did && (c.res == 1 || c.res == 2)) return c;
        return null;
    }

    Call byId(int id) {
        for (Call c : calls.values()) if (c.id == id) return c;
        return null;
    }

    /** Distance in meters of two points given in degrees x 3,600,000. */
    static double meters(int x1, int y1, int x2, int y2) {
        double lat = Math.toRadians(y1 / 3600000.0);
        double dx = (x1 - x2) / 3600000.0 * 111320 * Math.cos(lat), dy = (y1 - y2) / 3600000.0 * 110540;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // The centre's actions.

    public synchronized void offer(String phone, int gid) throws IOException {
        Call c = calls.get(gid);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(ints(c.snx, c.sny), 0, 8);
        p.write(1); p.write(shorts(0), 0, 2); p.write(1); p.write(0); p.write(0); p.write(0);
        text(p, c.startdong + "`" + c.startdetail + "`" + c.startname + "`" + c.enddong + "`" + c.enddetail + "`" + c.endname
                + "`" + c.memo + "`" + c.startgu + "`" + c.endgu);
        push(phone, 21, concat(ints(gid), p.toByteArray()));
    }

    /** The customer cancels an open call: it is no longer open. */
    public synchronized void withdraw(int gid) {
        calls.get(gid).res = 4;
    }

    public void notice(String phone, int id, String title, String contents) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(ints(1, (int) (System.currentTimeMillis() / 1000)), 0, 8);
        p.write(1);
        text(p, title + "`" + contents);
        push(phone, 32, concat(ints(id), p.toByteArray()));
    }

    public void noticeResult(String phone, int id) throws IOException {
        push(phone, 32, ints(id));
    }

    public void chat(String phone, String text) throws IOException {
        push(phone, 41, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The dispatcher cancels the driver's running call. */
    public synchronized void cancel(String phone, String text) throws IOException {
        Driver d = driver(phone);
        Call c = running(d);
        c.res = 4;
        push(phone, 92, concat(ints(d.did, c.id), text.getBytes(StandardCharsets.UTF_8)));
    }

    public synchronized void board(String phone) throws IOException {
        Call c = running(driver(phone));
        c.res = 2;
        push(phone, 28, ints(c.gid));
    }

    public synchronized void done(String phone) throws IOException {
        Call c = running(driver(phone));
        c.res = 3;
        push(phone, 29, ints(c.gid));
    }

    Driver driver(String phone) {
        return drivers.get(Integer.parseInt(phone));
    }

    private void push(String phone, int type, byte[] data) throws IOException {
        send(driver(phone).out, frame(type, data));
    }

    // Frames.

    /** byte 0 = 2, bytes 1-2 the length, byte 3 the type, the data from byte 4, the end byte 3. */
    static byte[] frame(int type, byte[] data) {
        byte[] f = new byte[5 + data.length];
        f[0] = 2; f[1] = (byte) (f.length >> 8); f[2] = (byte) f.length; f[3] = (byte) type;
        System.arraycopy(data, 0, f, 4, data.length);
        f[f.length - 1] = 3;
        return f;
    }

    private void reply(Driver d, int type, byte[] data) throws IOException {
        send(d.out, frame(type, data));
    }

    private static void send(OutputStream out, byte[] f) throws IOException {
        if (out == null) throw new IOException("driver not connected");
        synchronized (out) {
            out.write(f);
            out.flush();
        }
    }

    static byte[] ints(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (v[i] >> (24 - 8 * k));
        return b;
    }

    static byte[] shorts(int... v) {
        byte[] b = new byte[v.length * 2];
        for (int i = 0; i < v.length; i++) { b[i * 2] = (byte) (v[i] >> 8); b[i * 2 + 1] = (byte) v[i]; }
        return b;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static void text(ByteArrayOutputStream p, String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        p.write(t, 0, t.length);
    }

    static int getInt(byte[] b, int o) {
        return ((b[o] & 0xff) << 24) | ((b[o + 1] & 0xff) << 16) | ((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff);
    }

    static int getShort(byte[] b, int o) {
        return (short) (((b[o] & 0xff) << 8) | (b[o + 1] & 0xff));
    }

    /** Reads the centre's commands: offer PHONE GID, withdraw GID, notice PHONE ID TITLE TEXT, chat PHONE TEXT,
     *  cancel PHONE TEXT, board PHONE, done PHONE. */
    public void commands(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 4);
            try {
                switch (w[0]) {
                    case "offer": offer(w[1], Integer.parseInt(w[2])); break;
                    case "withdraw": withdraw(Integer.parseInt(w[1])); break;
                    case "notice": notice(w[1], Integer.parseInt(w[2]), w[3].split(" ", 2)[0], w[3].split(" ", 2)[1]); break;
                    case "chat": chat(w[1], line.trim().split(" ", 3)[2]); break;
                    case "cancel": cancel(w[1], line.trim().split(" ", 3)[2]); break;
                    case "board": board(w[1]); break;
                    case "done": done(w[1]); break;
                    default: System.out.println("commands: offer, withdraw, notice, chat, cancel, board, done");
                }
            } catch (Exception e) {
                System.out.println(line + ": " + e);
            }
        }
    }
}
