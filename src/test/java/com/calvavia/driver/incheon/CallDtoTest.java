/*
 * Checks CallDto's formatting on its own, with the default time zone forced to UTC around each
 * test so formatted times do not depend on the machine. Each test puts timestamps in seconds and
 * res values on a fresh CallDto and compares the strings the getters return.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CallDtoTest {
    /**
     * Captured when the test instance is built, before utc changes the default, so restore can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final CallDto call = new CallDto();

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesPickTheirTimestampAndForm() {
        call.setRegdate(1765000000);
        call.setDonedate(1765000000 + 3600);
        // Type 0 formats regdate and type 29 formats donedate, which is an hour later, so 05:46
        // becomes 06시 46분 under hmk.
        assertEquals("05:46", call.getDateStr((byte) 0, "hm"));
        assertEquals("06시 46분", call.getDateStr((byte) 29, "hmk"));
        assertEquals("12.06 05:46", call.getDateStr((byte) 0, "Mdhm"));
        assertEquals("2025년 12월 6일 토요일", call.getDateStr((byte) 0, "full"));

        // Run and done times show only once the call has reached them.
        call.setRundate(1765000000 + 600);
        // rundate is 600 s after regdate. With res 1, the run time (2) and the done time (13) stay
        // blank. With res 2, the run time 05:56 appears. Only res 3 fills in the done time.
        call.setRes((byte) 1);
        assertEquals("", call.getDate((byte) 2));
        assertEquals("", call.getDate((byte) 13));
        call.setRes((byte) 2);
        assertEquals("05:56", call.getDate((byte) 2));
        assertEquals("", call.getDate((byte) 3));
        call.setRes((byte) 3);
        assertEquals("2025.12.06 06:46", call.getDate((byte) 13));
    }

    @Test
    public void elapsedTimeRunsWhileDispatchedAndIsCapped() {
        call.setRes((byte) 1);
        // With res 1 the clock runs from setdate to now, so 65 s shows as 01:05.
        call.setSetdate((int) (System.currentTimeMillis() / 1000) - 65);
        assertEquals("01:05", call.getElapseTime());
        call.setRes((byte) 2);
        call.setSetdate(1000);
        // With res 2 the time is rundate minus setdate, so 125 s shows as 02:05.
        call.setRundate(1125);
        assertEquals("02:05", call.getElapseTime());
        call.setRundate(1000 + 7000);
        // 7000 s would be 116:40, so the display is capped at 99:59.
        assertEquals("99:59", call.getElapseTime());
    }

    @Test
    public void distanceFromTheDriverAndStateNames() {
        DriverDto.nx = 1000;
        DriverDto.ny = 2000;
        call.setSnx(1000 + 51000);
        call.setSny(2000);
        // An offset of 51000 in x alone gives 1275.0, which the string form shows as 1.3 with a
        // space on each side.
        assertEquals(1275.0, call.getDist(0), 1e-9);
        assertEquals(" 1.3 ", call.getDist());
        call.setRes((byte) 1);
        // The names are the entries at index res in Finals.CALLSTATES.
        assertEquals("배차완료", call.getResStr());
        call.setRes((byte) 4);
        assertEquals("오더취소", call.getResStr());
    }
}
