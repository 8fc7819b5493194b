/*
 * Drives an on-duty driver through position fixes and checks what follows: the position frame sent
 * to servers.dispatch, the geocoded address shown on the info screen, registering and cancelling a
 * wait area, the forced timeout that drops and restores the connection, and the status
 * notification. Each test starts from onDuty() and reads the frames the driver side recorded
 * through received(type).
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.view.View;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.Vars;
import com.calvavia.stub.DeviceGeocoder;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The DeviceGeocoder shadow answers address lookups, and the first test fills
 * DeviceGeocoder.addresses before any fix is made.
 */
@Config(shadows = DeviceGeocoder.class)
public class DrivingTest extends AppTestBase {
    @Test
    public void fixIsReportedAndItsAddressReachesInfos() {
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "대한민국 인천광역시 남동구 구월동 1138");
        DeviceGeocoder.addresses.add(address);
        Mains main = onDuty();
        device.fix(126.6, 37.4);
        // Positions are held as degrees times 3,600,000: 126.6 × 3,600,000 = 455,760,000 and 37.4
        // × 3,600,000 = 134,640,000.
        assertEquals(455760000, DriverDto.nx);
        assertEquals(134640000, DriverDto.ny);

        // Clearing the recorded frames means the type-24 frame read next was sent after this fix.
        driver().frames.clear();
        byte[] f = received(24);
        assertEquals(455760000, Funcs.getInt(f, 12));
        assertEquals(134640000, Funcs.getInt(f, 16));
        assertEquals(10, f[27]);
        // The server's answer clears the 3-second timeout that closes the socket.
        assertTrue(device.waitFor(() -> !Vars.coreHandler.hasMessages(3), 3000));

        // The geocoder's address line comes back without its leading country name and with the
        // city name shortened, as the two strings in this test show.
        assertTrue(device.waitFor(() -> Vars.loca.equals("인천 남동구 구월동 1138"), 3000));
        main.findViewById(R.id.maV03).performClick();
        device.idle();
        assertEquals(61, main.getCurrFragment());
        assertEquals("인천 남동구 구월동 1138", text(main.getFr().getView(), R.id.ifT62));
        assertEquals("010-1234-5678", text(main.getFr().getView(), R.id.ifT12));
        assertEquals("인천운수", text(main.getFr().getView(), R.id.ifT22));
    }

    @Test
    public void unansweredPositionClosesTheSocketAndTheNextTickReconnects() {
        onDuty();
        driver().frames.clear();
        // Sending message 3 directly does what the timeout does when no answer came: isNet drops,
        // and the next login frame, type 11, shows the reconnect.
        Vars.coreHandler.sendEmptyMessage(3);
        device.idle();
        assertFalse(Vars.isNet);
        received(11);
        assertTrue(device.waitFor(() -> Vars.isNet, 5000));
    }

    @Test
    public void waitAreaIsRegisteredShownAndCancelled() {
        Mains main = onDuty();
        device.fix(126.71, 37.45);
        // Entering the area sends a type-38 frame whose short at byte 8 is 1; the cancel further
        // down sends the same type with 0.
        assertEquals(1, Funcs.getShort(received(38), 8));
        assertTrue(device.waitFor(() -> DriverDto.waitAreaRank == 1, 3000));
        assertEquals(1, DriverDto.waitAreaID);
        assertEquals("구월동 대기", DriverDto.waitAreaName);
        received(39);
        assertTrue(device.waitFor(() -> Vars.waitList.size() == 3 && Vars.waitList.get(0)[1] == 1, 3000));
        assertTrue(device.waitFor(() -> text(main.getFr().getView(), R.id.wtT04).equals("구월동 대기 1번째"), 3000));

        main.changeFragment((byte) 86);
        device.idle();
        main.getFr().getView().findViewById(R.id.mnL23).performClick();
        device.idle();
        View areas = main.getFr().getView();
        assertEquals(37, main.getCurrFragment());
        assertEquals("구월동 대기", text(areas, R.id.waT11));
        assertEquals("1", text(areas, R.id.waT13));
        assertEquals("구월동 대기", text(row(areas, R.id.waLV01, 0), R.id.wasT01));
        assertEquals("1", text(row(areas, R.id.waLV01, 0), R.id.wasT02));
        driver().frames.clear();
        // maV06 sends the type-39 request again, the same one that filled Vars.waitList above.
        main.findViewById(R.id.maV06).performClick();
        received(39);

        driver().frames.clear();
        areas.findViewById(R.id.waT14).performClick();
        assertEquals(0, Funcs.getShort(received(38), 8));
        assertTrue(device.waitFor(() -> DriverDto.waitAreaRank == 0, 3000));

        // Leaving the area cancels, a black zone sets state 6.
        device.fix(126.71, 37.45);
        device.fix(126.60, 37.40);
        assertEquals(0, DriverDto.waitAreaID);
        device.fix(126.45, 37.46);
        assertEquals(6, DriverDto.workState);
    }

    @Test
    public void statusNotificationShowsStateAndServer() {
        onDuty();
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification follows DriverDto.workState with no frame involved, and after the
        // forced timeout it already shows the server as disconnected once the looper is idle, so
        // no wait is needed there.
        DriverDto.workState = 3;
        assertTrue(device.waitFor(() -> shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text").equals("상태:주행 / 서버:접속"), 3000));
        DriverDto.workState = 2;
        Vars.coreHandler.sendEmptyMessage(3);
        device.idle();
        assertEquals("상태:배차 / 서버:해제", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
    }
}
