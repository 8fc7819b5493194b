/*
 * Robolectric tests of three app behaviours: the update check run at launch, rebuilding the main
 * screen after a switch to landscape, and the broadcast receiver's handling of boot and
 * incoming-call intents. Each test checks its result either through entries captured by ShadowLog
 * or through what the rebuilt screen shows.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.calvavia.driver.incheon.svc.BroadcastReceiveService;
import com.calvavia.driver.incheon.ui.Mains;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MiscTest extends AppTestBase {
    /**
     * Scans every entry captured under the tag and needs an exact, whole-message match, so text
     * that only contains the message, or is logged under another tag, gives false.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) return true;
        return false;
    }

    @Test
    public void updateCheckFindsNoUpdate() {
        device.launch();
        // The stubbed Play Core update manager always answers UPDATE_NOT_AVAILABLE, so a launch is
        // expected to log that state name under this tag.
        assertTrue(logged("Text ::", "UpdateAvailability.UPDATE_NOT_AVAILABLE"));
    }

    @Test
    public void rotationRebuildsTheScreenInLandscape() {
        Mains main = device.launch();
        // The qualifier switch changes the resources Robolectric serves. The copied configuration
        // then carries the new orientation into configurationChange, so both agree when the
        // assertions run.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        device.main.configurationChange(land);
        device.idle();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
        // After the rebuild the screen should still be fragment 84, with its rtT01 field refilled
        // with the no-name text.
        assertEquals(84, main.getCurrFragment());
        assertEquals("성명정보 없음", text(main.getFr().getView().getRootView(), R.id.rtT01));
    }

    @Test
    public void bootAndPhoneStateBroadcastsAreLogged() {
        BroadcastReceiveService receiver = new BroadcastReceiveService();
        receiver.onReceive(device.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(logged("BROAD", "BOOT COMPLETE ~~~~~~~~~~~~~~~~~~~~~~~~"));
        // The ringing state plus the incoming_number extra should make the receiver log the number
        // under the PN tag.
        receiver.onReceive(device.app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "01055556666"));
        assertTrue(logged("PN", "전화번호 :: 01055556666"));
    }
}
