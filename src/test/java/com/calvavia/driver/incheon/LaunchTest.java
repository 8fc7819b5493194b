package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.svc.CoreService;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.util.Vars;

import org.junit.Test;

import java.io.File;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchShowsRestsWithSavedDriver() {
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("name", "김기사").putString("carNum", "인천12가3456").commit();
        Mains main = device.launch();

        assertEquals(84, main.getCurrFragment());
        assertEquals("김기사 기사님  >", ((TextView) main.findViewById(R.id.rtT01)).getText().toString());
        assertEquals("인천 12\n가 3456", ((TextView) main.findViewById(R.id.rtT02)).getText().toString());
        assertEquals(1012345678, DriverDto.pnum);
        assertNotNull(Vars.fcmID);
        assertTrue(device.services.containsKey(CoreService.class));
        // No photo yet: it comes over FTP into the file the loader reads.
        assertTrue(device.waitFor(() -> DriverDto.iBuf != null && DriverDto.pic != null, 5000));
        assertTrue(new File(Vars.fDir, PHONE + ".jpg").exists());
    }
}
