/*
 * Feeds hand-built frames to the treaters and to a ServerConnHandler over a local socket, and
 * reads frames back from SendData, checking what is stored when input is whole, short or
 * malformed. The builders append big-endian fields to one shared buffer and frame(type) wraps and
 * empties it, so each frame must be finished before the next is begun. A record cut off by the
 * frame's end stops its list while the records read before it stay.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.ServerConnHandler;
import com.calvavia.driver.incheon.treater.AreaListTreater;
import com.calvavia.driver.incheon.treater.CallFruitTreater;
import com.calvavia.driver.incheon.treater.CallHistoryTreater;
import com.calvavia.driver.incheon.treater.LoginTreater;
import com.calvavia.driver.incheon.treater.NotiListTreater;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** How the treaters read good, short and bad frames, how frames are cut from the stream, and
 *  how SendData lays frames out. */
public class FrameRulesTest extends AppTestBase {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Each value goes out as four bytes, most significant first; s writes the low two bytes the
     * same way and b the low byte alone.
     */
    private FrameRulesTest i(int... v) {
        for (int x : v) out.write(new byte[]{(byte) (x >> 24), (byte) (x >> 16), (byte) (x >> 8), (byte) x}, 0, 4);
        return this;
    }

    private FrameRulesTest s(int... v) {
        for (int x : v) out.write(new byte[]{(byte) (x >> 8), (byte) x}, 0, 2);
        return this;
    }

    private FrameRulesTest b(int... v) {
        for (int x : v) out.write(x);
        return this;
    }

    /**
     * With withLength the UTF-8 byte count comes first as a short; "구월" counts six bytes, not two.
     */
    private FrameRulesTest t(String text, boolean withLength) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (withLength) s(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    /** The frame of that type around what was written, data from byte 4. */
    private byte[] frame(int type) {
        byte[] data = out.toByteArray();
        out.reset();
        // Start byte 2, total length as a short at byte 1, type at byte 3, data, end byte 3, so an
        // empty buffer gives a 5-byte frame.
        byte[] f = new byte[data.length + 5];
        f[0] = 2;
        Funcs.setShort(f, f.length, 1);
        f[3] = (byte) type;
        System.arraycopy(data, 0, f, 4, data.length);
        f[f.length - 1] = 3;
        return f;
    }

    private FrameRulesTest call(int gid, int res, String text) {
        // The third int, 3,600,000, reads back as sdx 1.0; after the ten ints come a zero short,
        // the res byte, three more bytes and the length-prefixed text.
        return i(gid, gid + 1000, 3600000, 7200000, 0, 0, 100, 200, 300, 400).s(0).b(res, 1, 0, 0).t(text, true);
    }

    @Test
    public void callListsKeepGoodRecordsAndStopAtABadLength() {
        device.launch();
        Vars.isLogin = true;
        String full = "C1`01011112222``남동구`구월동`1-1`시청`부평구`부평동`2-2`역`메모";
        b(3);
        // The second record has too few backtick fields and is dropped without ending the list, so
        // gid 3 lands at index 1.
        call(1, 2, full).call(2, 1, "C2`010`short").call(3, 1, full);
        new CallHistoryTreater(frame(97)).treat();
        assertEquals(2, Vars.callTodayList.size());
        assertEquals(3, Vars.callTodayList.get(1).getGid());
        assertEquals(1.0, Vars.callTodayList.get(0).getSdx(), 0);
        assertEquals("01011112222", Vars.callTodayList.get(0).getCpnum());
        assertEquals("메모", Vars.callTodayList.get(0).getMemo());
        assertEquals(2, DriverDto.workState);

        // a day's history goes to the other list; a length past the frame ends the list
        b(2);
        // The record for gid 7 declares 500 text bytes while only two follow.
        call(4, 3, full).i(7, 8, 0, 0, 0, 0, 0, 0, 0, 0).s(0).b(3, 1, 0, 0).s(500).t("C`", false);
        new CallHistoryTreater(frame(95)).treat();
        assertEquals(1, Vars.callHistoryList.size());
        assertEquals(2, Vars.callTodayList.size());
    }

    @Test
    public void noticeAndResultListsStopAtTruncatedEntries() {
        device.launch();
        Vars.isLogin = true;
        // The text splits at its first backtick only, so the rest keeps its backticks; a text with
        // none gets empty content, and the record cut after its id is dropped.
        b(3).i(11, 1765000000).b(1, 0).t("제목`내용`더", true).i(12, 1765000000).b(1, 0).t("제목만", true).i(13);
        new NotiListTreater(frame(31)).treat();
        assertEquals(2, Vars.notiList.size());
        assertEquals("내용`더", Vars.notiList.get(0).getConts());
        assertEquals("", Vars.notiList.get(1).getConts());

        // A length of 0xFFFF on the only record leaves the list empty, so the two notices from the
        // previous frame are not kept.
        b(2).i(14, 1765000000).b(1, 0).s(-1);
        new NotiListTreater(frame(31)).treat();
        assertEquals(0, Vars.notiList.size());

        // Each result record is a date int and two shorts, the last one cut after its date; stored
        // entries hold four values each.
        b(3).i(20261201).s(4, 1).i(20261202).s(2, 2).i(20261203);
        new CallFruitTreater(frame(36)).treat();
        assertEquals(2, Vars.callFruitList.size());
        assertArrayEquals(new Integer[]{20261202, 4, 2, 2}, Vars.callFruitList.get(1));
    }

    @Test
    public void areasAreReadInDegreesAndATruncatedListKeepsWhatCameBefore() {
        device.launch();
        Vars.sendList.clear();
        byte[] name = "구월".getBytes(StandardCharsets.UTF_8);
        // In area 1 the byte 4 after the id ends up as waitList.get(0)[1], and 455,400,000 /
        // 3,600,000 gives 126.5 degrees.
        b(2).s(1).b(4, name.length).t("구월", false).b(2, 1).i(455400000, 134640000).b(2).i(455760000, 134640000);
        s(90).b(0, 1).t("X", false).b(3, 1).i(0);
        new AreaListTreater(frame(37)).treat();
        assertEquals("구월", Vars.areaDataInfo.get((short) 1));
        assertEquals(126.5, Vars.areaDataList.get((short) 1).get(0).getDx(), 1e-9);
        assertEquals(37.4, Vars.areaDataList.get((short) 1).get(1).getDy(), 1e-9);
        assertEquals(4, Vars.waitList.get(0)[1]);
        assertEquals(null, Vars.areaDataList.get((short) 90));
        assertTrue(Vars.sendList.isEmpty());
    }

    @Test
    public void loginReplyFillsTheDriverAndAShortOneFails() {
        device.launch();
        // As the asserts read it: did, bid, a time, four shorts led by the rank and ended by the
        // area id, seven bytes with waitSec second and workState last, then backtick-separated
        // text whose car number loses its spaces.
        i(7, 100, 1765000000).s(3, 1, 2, 4).b(1, 15, 1, 1, 0, 1, 2).t("김`회사`쏘나타`인천 12가 3456`0328880000`흰색`센터", false);
        new LoginTreater(frame(11)).treat();
        assertEquals(7, DriverDto.did);
        assertEquals(100, DriverDto.bid);
        assertEquals(3, DriverDto.waitAreaRank);
        assertEquals(4, DriverDto.waitAreaID);
        assertEquals(15, DriverDto.waitSec);
        assertEquals(5, DriverDto.waitTerm);
        assertEquals(2, DriverDto.workState);
        assertEquals("인천12가3456", DriverDto.carNum);
        assertEquals("센터", DriverDto.centerName);
        // A full reply queues a type-37 frame, the type AreaListTreater reads.
        assertEquals(37, Vars.sendList.get(Vars.sendList.size() - 1)[3]);

        // With only two text fields the treater throws after storing the name, and fields read
        // before the failure stay in DriverDto.
        i(8, 100, 0).s(0, 0, 0, 0).b(0, 15, 1, 1, 5, 1, 1).t("박`회사", false);
        try {
            new LoginTreater(frame(11)).treat();
            throw new AssertionError("a short reply must not pass");
        } catch (ArrayIndexOutOfBoundsException expected) {
            assertEquals("박", DriverDto.name);
        }
    }

    @Test
    public void framesAreCutFromSplitPacketsAndBadLengthsAreSkipped() throws Exception {
        byte[] a = frame(24);
        b(0, 0, 0, 9);
        byte[] c = frame(32);
        try (ServerSocket server = new ServerSocket(0)) {
            // Port 0 takes any free port, and the handler reaches it through the dispatch.port
            // property; coreHandler is set before the handler starts.
            System.setProperty("dispatch.port", String.valueOf(server.getLocalPort()));
            Vars.coreHandler = new Handler(Looper.getMainLooper());
            ServerConnHandler conn = new ServerConnHandler();
            conn.start();
            try (Socket s = server.accept()) {
                OutputStream o = s.getOutputStream();
                o.write(Arrays.copyOf(a, 3));
                o.flush();
                // The pause lets the first three bytes arrive as a read of their own, so the
                // reader has to hold a partial frame until the rest comes.
                Thread.sleep(150);
                o.write(Arrays.copyOfRange(a, 3, a.length));
                // Junk with start byte 2 and length bytes 0x80 0x01 sits between a and c, and only
                // a and c may reach receiveList.
                o.write(new byte[]{2, (byte) 0x80, 1, 2, 0x7f, (byte) 0xff});
                o.write(c);
                o.flush();
                assertTrue(device.waitFor(() -> Vars.receiveList.size() == 2, 3000));
                assertArrayEquals(a, Vars.receiveList.get(0));
                assertArrayEquals(c, Vars.receiveList.get(1));

                s.close();
                assertTrue(device.waitFor(() -> !Vars.isNet && !Vars.isConn, 3000));
            } finally {
                conn.stops();
            }
        }
    }

    @Test
    public void framesQueuedFromTwoThreadsAreAllKept() throws Exception {
        byte[] frame = new byte[9];
        Runnable queue = () -> {
            // A million adds from each of two threads reach 2,000,000 only if no concurrent add is
            // lost.
            for (int k = 0; k < 1000000; k++) Vars.sendList.add(frame);
        };
        Thread other = new Thread(queue);
        other.start();
        queue.run();
        other.join();
        assertEquals(2000000, Vars.sendList.size());
    }

    @Test
    public void sendDataLayouts() {
        Vars.fcmID = "tok";
        Vars.AppVersionCode = 97;
        DriverDto.pnum = 1012345678;
        DriverDto.did = 7;
        SendData.login();
        byte[] login = Vars.sendList.remove(0);
        // 14 = 4 header bytes + 4 for pnum + 2 for the version + 3 for "tok" + 1 end byte.
        assertEquals(14, login.length);
        assertEquals(1012345678, Funcs.getInt(login, 4));
        assertEquals(97, Funcs.getShort(login, 8));
        assertEquals("tok", new String(login, 10, 3, StandardCharsets.UTF_8));

        CallDto running = new CallDto();
        running.setId(9001);
        running.setGid(501);
        running.setRes((byte) 1);
        Vars.callTodayList.add(running);
        DriverDto.nx = 1000;
        DriverDto.ny = 2000;
        DriverDto.angle = 90;
        DriverDto.speed = 36;
        DriverDto.waitAreaID = 2;
        DriverDto.workState = 2;
        DriverDto.searchDist = 5500;
        SendData.longData((byte) 24);
        byte[] pos = Vars.sendList.remove(0);
        // 29 = 4 header bytes + four ints (did, gid, nx, ny) + three shorts (angle, speed, area
        // id) + workState + the searchDist byte, where 5,500 goes out as 5, + the end byte 3 at
        // index 28.
        assertEquals(29, pos.length);
        assertEquals(29, Funcs.getShort(pos, 1));
        assertEquals(7, Funcs.getInt(pos, 4));
        assertEquals(501, Funcs.getInt(pos, 8));
        assertEquals(1000, Funcs.getInt(pos, 12));
        assertEquals(2000, Funcs.getInt(pos, 16));
        assertEquals(90, Funcs.getShort(pos, 20));
        assertEquals(36, Funcs.getShort(pos, 22));
        assertEquals(2, Funcs.getShort(pos, 24));
        assertEquals(2, pos[26]);
        assertEquals(5, pos[27]);
        assertEquals(3, pos[28]);

        // Take and refuse frames use the offered call in Vars.callDto, not the running call from
        // the today list.
        Vars.callDto.setGid(502);
        Vars.callDto.setCid("C00000000502");
        Vars.callDto.setSnx(1000 + 40);
        Vars.callDto.setSny(2000);
        SendData.longData((byte) 94);
        byte[] take = Vars.sendList.remove(0);
        assertEquals(41, take.length);
        assertEquals(1, Funcs.getInt(take, 24));
        assertEquals("C00000000502", new String(take, 28, 12, StandardCharsets.UTF_8));
        // Refuse is the position layout plus the passed byte at 28, 30 bytes in all, and sending
        // it resets callDto's gid to 0.
        SendData.longData((byte) 23, (byte) 2);
        byte[] refuse = Vars.sendList.remove(0);
        assertEquals(30, refuse.length);
        assertEquals(502, Funcs.getInt(refuse, 8));
        assertEquals(2, refuse[28]);
        assertEquals(0, Vars.callDto.getGid());

        SendData.middleData((byte) 95, 20261201);
        assertEquals(20261201, Funcs.getInt(Vars.sendList.get(0), 8));
        SendData.regWait((short) 3);
        assertEquals(11, Vars.sendList.get(1).length);
        SendData.shortData((byte) 39);
        assertArrayEquals(new byte[]{2, 0, 9, 39, 0, 0, 0, 7, 3}, Vars.sendList.get(2));
        running.setCpnum("01055556666");
        SendData.talk("네");
        // The running call's number, which starts with a zero, goes out as an int without it.
        assertEquals(1055556666, Funcs.getInt(Vars.sendList.get(3), 4));
    }
}
