/*
 * Walks the menu screens of an on-duty driver: the info page, notices and their detail activity,
 * the centre call, nearby open calls and taking them, today's calls, monthly results and a day's
 * history, settings with car choice, brightness and volume, and a notice pushed by the server.
 * Each test sets main through onDuty() before open(tile) is used, since open goes through main's
 * menu button.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.ui.ConfirmDialogs;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.ui.NotiDetails;
import com.calvavia.driver.incheon.util.Vars;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

public class MenuTest extends AppTestBase {
    private Mains main;

    /**
     * Taps the menu button, then the given tile on the menu fragment, and returns the view of the
     * fragment the tile opened.
     */
    private View open(int tile) {
        main.findViewById(R.id.maV05).performClick();
        device.idle();
        main.getFr().getView().findViewById(tile).performClick();
        device.idle();
        return main.getFr().getView();
    }

    @Test
    public void infoNoticesAndCentreCall() {
        main = onDuty();
        assertEquals("김기사", text(open(R.id.mnL11), R.id.ifT02));
        assertEquals(61, main.getCurrFragment());

        View notices = open(R.id.mnL12);
        assertEquals(31, main.getCurrFragment());
        assertEquals("안전운전 안내", text(row(notices, R.id.ntLV01, 0), R.id.nlsT02));
        row(notices, R.id.ntLV01, 0).findViewById(R.id.nlsL01).performClick();
        device.idle();
        NotiDetails detail = (NotiDetails) device.activities.get(NotiDetails.class).get();
        assertEquals("안전운전 안내", text(detail.getWindow().getDecorView(), R.id.ndT01));
        assertEquals("겨울철 빙판길 안전운전 바랍니다.", text(detail.getWindow().getDecorView(), R.id.ndT21));
        detail.findViewById(R.id.ndV01).performClick();
        assertTrue(detail.isFinishing());

        open(R.id.mnL13);
        // The centre call leaves as an ACTION_CALL intent to the centre's number.
        Intent call = device.others.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0328880000", call.getData().toString());
    }

    @Test
    public void aTapTakesTheCallItsRowShowedAfterTheListChanged() {
        main = onDuty();
        // This fix is near the open calls on servers.dispatch, so the nearby list fills with two
        // of them within the wait.
        device.fix(126.706, 37.451);
        assertTrue(device.waitFor(() -> Vars.callNowList.size() == 2, 8000));
        View second = row(open(R.id.mnL22), R.id.cnLV01, 1);
        // Removing the first call after the rows were built shifts the list; the tap on the old
        // second row must still take 502, the call that row showed, not what now sits at its
        // index.
        Vars.callNowList.remove(0);
        second.findViewById(R.id.cnsT11).performClick();
        assertEquals("C00000000502", new String(received(94), 28, 12, StandardCharsets.UTF_8));
    }

    @Test
    public void openCallNearbyIsTakenUnlessAnotherCarHasIt() {
        main = onDuty();
        device.fix(126.706, 37.451);
        assertTrue(device.waitFor(() -> Vars.callNowList.size() == 2, 8000));
        View calls = open(R.id.mnL22);
        assertEquals(94, main.getCurrFragment());
        // The address number and the place are joined by a non-breaking space.
        assertEquals("123-4\u00A0인천시청", text(row(calls, R.id.cnLV01, 0), R.id.cnsT01));
        // Marking 501 as taken on the server makes the take attempt fail with the already-assigned
        // message.
        servers.dispatch.calls.get(501).res = 1;
        row(calls, R.id.cnLV01, 0).findViewById(R.id.cnsT11).performClick();
        assertTrue(device.waitFor(() -> device.activities.containsKey(ConfirmDialogs.class), 5000));
        ConfirmDialogs dialog = (ConfirmDialogs) device.activities.get(ConfirmDialogs.class).get();
        assertEquals("다른 차량에 이미 배차된 콜입니다.", text(dialog.getWindow().getDecorView(), R.id.cfdT11));
        // The dialog closes itself; nothing in the test taps it.
        assertTrue(device.waitFor(dialog::isFinishing, 10000));

        assertTrue(device.waitFor(() -> Vars.callNowList.size() == 1, 8000));
        calls = open(R.id.mnL22);
        assertEquals("98-1\u00A0롯데백화점", text(row(calls, R.id.cnLV01, 0), R.id.cnsT01));
        // from marks where new frames start, so received finds the type-94 frame sent by this tap
        // and not the one from the failed attempt.
        int from = driver().frames.size();
        row(calls, R.id.cnLV01, 0).findViewById(R.id.cnsT11).performClick();
        byte[] f = received(94, from);
        assertEquals("C00000000502", new String(f, 28, 12, StandardCharsets.UTF_8));
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 25, 5000));
        // A successful take assigns the call on the server, opens the call detail, fragment 25,
        // and puts the call, id 9002, first in today's list.
        assertEquals(1, servers.dispatch.calls.get(502).res);
        assertEquals(9002, Vars.callTodayList.get(0).getId());
    }

    @Test
    public void todaysCallsAndMonthlyResultsToDayHistory() {
        main = onDuty();
        View today = open(R.id.mnL31);
        assertEquals(95, main.getCurrFragment());
        assertEquals("1-1\u00A0간석역", text(row(today, R.id.chLV01, 0), R.id.chsT11));
        row(today, R.id.chLV01, 0).findViewById(R.id.chsL01).performClick();
        device.idle();
        assertEquals(25, main.getCurrFragment());
        assertEquals("간석역", text(main.getFr().getView(), R.id.cdT01));
        assertEquals("운행완료", text(main.getWindow().getDecorView(), R.id.maT01));

        View results = open(R.id.mnL32);
        assertEquals(36, main.getCurrFragment());
        assertEquals("12월 01일", text(row(results, R.id.cfLV01, 0), R.id.cfsT01));
        assertEquals("15", text(row(results, R.id.cfLV01, 0), R.id.cfsT02));
        row(results, R.id.cfLV01, 0).findViewById(R.id.cfsL01).performClick();
        // Tapping a month's row asks for that day's calls and shows them in fragment 95 from
        // callHistoryList.
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 95 && Vars.callHistoryList.size() == 1, 5000));
        View history = main.getFr().getView();
        row(history, R.id.chLV01, 0).findViewById(R.id.chsL01).performClick();
        device.idle();
        assertEquals("만수역", text(main.getFr().getView(), R.id.cdT01));
    }

    @Test
    public void settingsChooseCarAndSave() {
        main = onDuty();
        View setup = open(R.id.mnL33);
        assertEquals(100, main.getCurrFragment());
        // Saving before any change keeps the car number from login.
        setup.findViewById(R.id.suT92).performClick();
        assertEquals("인천12가3456", DriverDto.carNum);
        setup = open(R.id.mnL33);
        setup.findViewById(R.id.suT02).performClick();
        assertTrue(device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog cars = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(cars).clickOnItem(1);
        // The choice shows on suT02 at once; the server hears of it only when saving below.
        assertEquals("인천34나5678", text(setup, R.id.suT02));

        setup.findViewById(R.id.suT55).performClick();
        assertEquals(9, DriverDto.bright);
        // Brightness sets the alpha of the black overlay on maL02: 0x28 = 40 at brightness 9 here
        // and 0xC8 = 200 at brightness 1 in the bounds test, so a lower setting darkens more.
        assertEquals(0x28000000, ((ColorDrawable) main.findViewById(R.id.maL02).getBackground()).getColor());
        setup.findViewById(R.id.suT105).performClick();
        assertEquals(9, Vars.Vol);

        setup.findViewById(R.id.suT92).performClick();
        byte[] car = received(55);
        // The car number fills the frame from byte 8 up to the end byte, hence the length minus 9.
        assertEquals("인천34나5678", new String(car, 8, car.length - 9, StandardCharsets.UTF_8));
        // Exactly one type-55 frame means the first save, made with no change, sent none.
        assertEquals(1, driver().frames.stream().filter(f -> f[3] == 55).count());
        assertTrue(device.waitFor(() -> "인천34나5678".equals(driver().carNum), 3000));
        assertEquals(86, main.getCurrFragment());
        // Saving also stores the car number and the volume in preferences.
        assertEquals("인천34나5678", PreferenceManager.getDefaultSharedPreferences(device.app).getString("carNum", ""));
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(device.app).getInt("Vol", 0));
    }

    @Test
    public void settingsKeepBrightnessAndVolumeInBounds() {
        main = onDuty();
        View setup = open(R.id.mnL33);
        // Brightness tops out at 10 and stops at 1 after twelve taps down; volume tops out at 10
        // and stops at 0, with iVol at 1.0 and 0.0 at those ends.
        setup.findViewById(R.id.suT52).performClick();
        assertEquals("10", text(setup, R.id.suT54));
        assertEquals(10, DriverDto.bright);
        for (int i = 0; i < 12; i++) setup.findViewById(R.id.suT56).performClick();
        assertEquals("1", text(setup, R.id.suT54));
        assertEquals(1, DriverDto.bright);
        assertEquals(0xC8000000, ((ColorDrawable) main.findViewById(R.id.maL02).getBackground()).getColor());

        setup.findViewById(R.id.suT102).performClick();
        assertEquals("10", text(setup, R.id.suT104));
        assertEquals(1.0f, Vars.iVol, 0f);
        for (int i = 0; i < 12; i++) setup.findViewById(R.id.suT106).performClick();
        assertEquals("0", text(setup, R.id.suT104));
        assertEquals(0, Vars.Vol);
        assertEquals(0.0f, Vars.iVol, 0f);
    }

    @Test
    public void pushedNoticeOpensAndItsResultIsMarked() throws Exception {
        main = onDuty();
        // The pushed notice is added to notiList and its detail activity opens without any tap.
        servers.dispatch.notice(PHONE, 32, "배차 안내", "새 공지 내용");
        assertTrue(device.waitFor(() -> Vars.notiList.size() == 2 && device.activities.containsKey(NotiDetails.class), 5000));
        NotiDetails detail = (NotiDetails) device.activities.get(NotiDetails.class).get();
        assertEquals("배차 안내", text(detail.getWindow().getDecorView(), R.id.ndT01));
        assertEquals("새 공지 내용", text(detail.getWindow().getDecorView(), R.id.ndT21));

        servers.dispatch.noticeResult(PHONE, 32);
        assertTrue(device.waitFor(() -> Vars.notiList.get(0).getDresult() == 2, 3000));
    }
}
