/*
 * Starts the main activity against the test servers and checks what launch alone does: the rest
 * screen filled from saved preferences, the driver's phone number and push token, CoreService
 * started and the driver photo fetched, plus how a cancelled activity result and the location
 * permission request are handled.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.svc.CoreService;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.util.Vars;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchShowsRestsWithSavedDriver() {
        // The saved name and car number are all the rest screen needs before any login.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("name", "김기사").putString("carNum", "인천12가3456").commit();
        Mains main = device.launch();

        assertEquals(84, main.getCurrFragment());
        assertEquals("김기사 기사님  >", ((TextView) main.findViewById(R.id.rtT01)).getText().toString());
        // The car number is shown split over two lines, with spaces added after the region and
        // after the letter.
        assertEquals("인천 12\n가 3456", ((TextView) main.findViewById(R.id.rtT02)).getText().toString());
        assertEquals(1012345678, DriverDto.pnum);
        assertNotNull(Vars.fcmID);
        assertTrue(device.services.containsKey(CoreService.class));
        // No photo yet: it comes over FTP into the file the loader reads.
        assertTrue(device.waitFor(() -> DriverDto.iBuf != null && DriverDto.pic != null, 5000));
        assertTrue(new File(Vars.fDir, PHONE + ".jpg").exists());
    }

    @Test
    public void updateFlowResultLeavesTheScreenAsItIs() throws Exception {
        Mains main = device.launch();
        View screen = main.findViewById(R.id.maF01);
        // onActivityResult is protected in Activity, so it is reached through reflection on the
        // method Mains declares.
        Method result = Mains.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(main, 17, Activity.RESULT_CANCELED, null);
        device.idle();
        // The same maF01 view instance shows the cancelled result did not rebuild the screen.
        assertSame(screen, main.findViewById(R.id.maF01));
    }

    @Test
    public void backgroundLocationIsNotAskedForWithFineLocation() {
        // With both denied, launch must ask for fine location without background location in the
        // same request.
        shadowOf(device.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Mains main = device.launch();
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }
}
