/*
 * Tests push handling by feeding messages straight into FcmMessagingService and checking what
 * follows: shared state in Vars and DriverDto, the activities and services that are opened, the
 * fragment shown and the frames sent. push turns alternating key/value strings into a
 * RemoteMessage data map, URL-encodes each value as UTF-8 and idles the device so that posted work
 * runs before the asserts. Apart from the one push sent before startup, every test first brings
 * the driver on duty.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.svc.AlwaysOnTopService;
import com.calvavia.driver.incheon.svc.FcmIdService;
import com.calvavia.driver.incheon.svc.FcmMessagingService;
import com.calvavia.driver.incheon.ui.ConfirmDialogs;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.ui.NotiDetails;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.Vars;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PushTest extends AppTestBase {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own created
     * service.
     */
    private final FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();

    /**
     * Arguments alternate key then value, so an odd count throws on keyValues[i + 1]. Values
     * arrive encoded (an empty memo stays empty), so the service must decode them itself.
     */
    private void push(String... keyValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        fcm.onMessageReceived(new RemoteMessage("centre", data));
        device.idle();
    }

    @Test
    public void noticeTalkAndMakeCallPushes() throws Exception {
        Mains main = onDuty();
        push("code", "noti", "id", "40", "sid", "1", "title", "푸시 공지", "contents", "내용", "regdate", "1765000000", "ntype", "1");
        assertEquals("푸시 공지", Vars.notiList.get(0).getTitle());
        // A noti push should both add to notiList and open NotiDetails showing the title in ndT01.
        NotiDetails detail = (NotiDetails) device.activities.get(NotiDetails.class).get();
        assertEquals("푸시 공지", text(detail.getWindow().getDecorView(), R.id.ndT01));

        push("code", "talk", "msg", "잠시만요");
        assertEquals("잠시만요", Vars.msgList.get(0)[2]);
        // A talk push stores its text at index 2 of the first msgList entry and must also show the
        // main screen's msgs dialog.
        assertTrue(((Dialog) field(main, "msgs")).isShowing());

        push("code", "makecall", "pnum", "1055556666");
        // The last intent the app started is taken to be the call. The pushed number 1055556666
        // should come back as tel:01055556666, with the leading zero restored.
        Intent call = device.others.get(device.others.size() - 1);
        assertEquals("tel:01055556666", call.getData().toString());
    }

    private static final String[] CALL = {"code", "call", "gid", "502", "isapp", "1", "startgu", "남동구", "startdong", "구월동",
            "startdetail", "98-1", "dmemo", "", "enddetail", "주안역", "x", "126.71", "y", "37.452"};

    @Test
    public void callCancelAndForcedCallPushes() throws Exception {
        // One that comes before the app runs shows nothing and does not block the next.
        push(CALL);
        Mains main = onDuty();
        push(CALL);
        assertEquals(502, Vars.callDto.getGid());
        // snx is the pushed x in degrees times 3,600,000: 126.71 × 3,600,000 = 456,156,000.
        assertEquals(456156000, Vars.callDto.getSnx());
        assertTrue(Vars.isCall);
        assertTrue(device.waitFor(() -> device.services.containsKey(AlwaysOnTopService.class), 5000));

        // The cid is set by hand so that the cancel push, which names the same cid, matches the
        // call in progress.
        Vars.callDto.setCid("C00000000502");
        push("code", "cancel", "id", "0", "cid", "C00000000502");
        assertTrue(device.waitFor(() -> device.activities.containsKey(ConfirmDialogs.class), 3000));
        // The cancel text quotes the call's startdetail, here 98-1.
        assertEquals("수행 중인 [98-1] 콜이 취소되었습니다.", Vars.msg);

        // Clicking cbT12 in the popup should send a frame with code 22 carrying gid 502 at offset
        // 8, then switch to fragment 25 and stop the popup service.
        View popup = (View) field(device.services.get(AlwaysOnTopService.class).get(), "mPopupView");
        popup.findViewById(R.id.cbT12).performClick();
        assertEquals(502, Funcs.getInt(received(22), 8));
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 25 && !device.services.containsKey(AlwaysOnTopService.class), 5000));

        // A forced call skips the offer: it goes straight into today's call list with the second
        // phone number as cpnum, and sets work state 2.
        push("code", "force", "id", "9100", "gid", "78", "isapp", "0", "startgu", "남동구", "startdong", "간석동", "startdetail", "2-2",
                "sdx", "126.7", "sdy", "37.45", "endgu", "부평구", "enddong", "부평동", "enddetail", "3-3", "enx", "456000000", "eny", "134800000",
                "phonenum1", "0321112222", "phonenum2", "01033334444", "dmemo", "");
        assertEquals(9100, Vars.callTodayList.get(0).getId());
        assertEquals("01033334444", Vars.callTodayList.get(0).getCpnum());
        assertEquals(2, DriverDto.workState);
        assertEquals(16, (int) Vars.callFruitList.get(0)[1]);
        assertEquals(25, main.getCurrFragment());
        // cdT02 shows startgu and startdong joined by a space.
        assertEquals("남동구 간석동", text(main.getFr().getView(), R.id.cdT02));
        assertEquals(78, Funcs.getInt(received(24, driver().frames.size()), 8));
    }

    @Test
    public void tokenRefreshKeepsTheToken() {
        onDuty();
        Vars.fcmID = "";
        Robolectric.buildService(FcmIdService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Vars.fcmID);
        assertNotNull(Vars.fcmID);
    }
}
