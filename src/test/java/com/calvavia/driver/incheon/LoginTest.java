package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.util.Vars;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void goOnDutyLogsInAndShowsWaits() {
        Mains main = device.launch();
        main.findViewById(R.id.rtT04).performClick();

        assertTrue(device.waitFor(() -> main.getCurrFragment() == 85, 10000));
        assertEquals(7, DriverDto.did);
        assertEquals("인천운수", DriverDto.bizName);
        assertEquals(3, Vars.areaDataList.size());
        assertEquals(1, Vars.callTodayList.size());
        assertEquals(1, Vars.notiList.size());
        assertEquals("김기사 기사님", ((TextView) main.findViewById(R.id.wtT01)).getText().toString());
        assertEquals("인천12가3456", ((TextView) main.findViewById(R.id.wtT02)).getText().toString());
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(device.waitFor(() -> shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text").contains("서버:접속"), 3000));
    }
}
