/*
 * Receives boot and phone-state broadcasts and only logs them; on the off-hook state it also
 * pauses the receiving thread for 500 ms. Any exception, such as one from a missing action or
 * state extra, is caught and dropped.
 */
package com.calvavia.driver.incheon.svc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BroadcastReceiveService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                Log.e("BROAD", "BOOT COMPLETE ~~~~~~~~~~~~~~~~~~~~~~~~");
            } else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                // The state extra is read again for each comparison; a null value throws and lands
                // in the outer catch.
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    Log.e("PN", TelephonyManager.EXTRA_STATE_OFFHOOK);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        Log.e("SMS", Log.getStackTraceString(e));
                    }

                } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Log.e("PN", "IDEL");
                } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // The incoming number is only logged here.
                    Log.e("PN", "전화번호 :: " + intent.getExtras().getString("incoming_number"));
                }
            }
        } catch (Exception se) {
            String emsg = se.getMessage();
        }
    }
}
