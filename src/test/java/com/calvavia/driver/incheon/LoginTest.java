/*
 * Covers getting a driver on duty: the phone number from the telephony shadow or from the number
 * dialog, the login frame and reply, the lists fetched after login, the waits screen with and
 * without a running call, a refused unknown number, and leaving duty from the rest screen's
 * slider. servers.dispatch decides the replies, so its calls and phone numbers shape each expected
 * value.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.view.View;
import android.widget.TextView;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.svc.CoreService;
import com.calvavia.driver.incheon.ui.ConfirmDialogs;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.ui.Rests;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.Vars;
import com.calvavia.stub.DispatchServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {
    /**
     * The app takes the driver's number from the telephony line number; an empty string makes it
     * ask for one.
     */
    private void phoneGives(String number) {
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    @Test
    public void goOnDutyLogsInAndShowsWaits() {
        Mains main = onDuty();
        // The login frame carries the phone number as an int at byte 4.
        assertEquals(1012345678, Funcs.getInt(received(11), 4));
        assertEquals(7, DriverDto.did);
        assertEquals("인천운수", DriverDto.bizName);
        // Going on duty also fetches the areas, monthly results, today's calls and notices.
        assertEquals(3, Vars.areaDataList.size());
        assertEquals(1, Vars.callFruitList.size());
        assertEquals(1, Vars.callTodayList.size());
        assertEquals(1, Vars.notiList.size());
        assertEquals("김기사 기사님", ((TextView) main.findViewById(R.id.wtT01)).getText().toString());
        assertEquals("인천12가3456", ((TextView) main.findViewById(R.id.wtT02)).getText().toString());
        assertEquals("빈차", ((TextView) main.findViewById(R.id.wtT03)).getText().toString());
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(device.waitFor(() -> shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text").equals("상태:빈차 / 서버:접속"), 3000));
    }

    @Test
    public void runningCallShowsOnWaitsWithItsElapsedTimeAndOpensDetails() throws Exception {
        DispatchServer.Call call = servers.dispatch.calls.get(501);
        // Giving call 501 to driver 7 with res 1 makes it the running call at login; set 70
        // seconds ago it shows as 01:10, and the prefix check allows a few seconds of drift.
        call.driver = 7;
        call.res = 1;
        call.setdate = (int) (System.currentTimeMillis() / 1000) - 70;
        Mains main = onDuty();
        View waits = main.getFr().getView();
        assertTrue(device.waitFor(() -> text(waits, R.id.wtT03).equals("배차"), 3000));
        assertEquals("123-4 인천시청", text(waits, R.id.wtT11));
        assertEquals("56-7 부평역", text(waits, R.id.wtT12));
        assertTrue(text(waits, R.id.wtT13), text(waits, R.id.wtT13).startsWith("01:1"));
        // a chat line from the centre outlives the screen's refresh each second
        servers.dispatch.chat(PHONE, "어디쯤 오세요?");
        assertTrue(device.waitFor(() -> main.getMsgs() != null, 3000));
        Dialog chat = main.getMsgs();
        String first = text(waits, R.id.wtT13);
        // Waiting for wtT13 to change proves a refresh ran while the chat dialog stayed open.
        assertTrue(device.waitFor(() -> !text(waits, R.id.wtT13).equals(first), 3000));
        assertTrue(chat.isShowing());
        chat.findViewById(R.id.mdgV01).performClick();

        waits.findViewById(R.id.wtL11).performClick();
        device.idle();
        assertEquals(25, main.getCurrFragment());
        assertEquals("인천시청", text(main.getFr().getView(), R.id.cdT01));
    }

    @Test
    public void unknownNumberIsRefused() {
        phoneGives("01099990000");
        Mains main = device.launch();
        main.findViewById(R.id.rtT04).performClick();
        // The refusal arrives as a separate ConfirmDialogs activity, and the rest screen, fragment
        // 84, stays.
        assertTrue(device.waitFor(() -> device.activities.containsKey(ConfirmDialogs.class), 10000));
        ConfirmDialogs dialog = (ConfirmDialogs) device.activities.get(ConfirmDialogs.class).get();
        assertEquals("등록되지 않은 전화번호라서 로그인에 실패하였습니다.", text(dialog.getWindow().getDecorView(), R.id.cfdT11));
        assertEquals(84, main.getCurrFragment());
        assertFalse(Vars.isLogin);
    }

    @Test
    public void phoneWithoutNumberAsksForItAndLogsInWithIt() {
        phoneGives("");
        Mains main = device.launch();
        // With no line number pnum stays 0 and the launch opens the number dialog.
        assertEquals(0, DriverDto.pnum);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.pdE11)).setText(PHONE);
        login.findViewById(R.id.pdT41).performClick();
        device.idle();
        assertFalse(login.isShowing());
        // The typed number is saved under phoneNum and used for the next login.
        assertEquals(PHONE, PreferenceManager.getDefaultSharedPreferences(device.app).getString("phoneNum", ""));

        main.findViewById(R.id.rtT04).performClick();
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 85, 10000));
        assertEquals(1012345678, Funcs.getInt(received(11), 4));
    }

    @Test
    public void sliderToAnEndGoesOffDuty() {
        Mains main = onDuty();
        main.findViewById(R.id.wtT05).performClick();
        device.idle();
        assertEquals("휴 식 중", text(main.getFr().getView(), R.id.rtT02));
        SeekBar slider = main.findViewById(R.id.rtSB);
        // setProgress does not fire the touch callback, so onStopTrackingTouch is called directly.
        slider.setProgress(100);
        ((Rests) main.getFr()).onStopTrackingTouch(slider);
        // Leaving duty sends a type-99 frame, stops CoreService and clears isNet.
        received(99);
        assertTrue(device.waitFor(() -> !device.services.containsKey(CoreService.class), 3000));
        assertFalse(Vars.isNet);
    }
}
