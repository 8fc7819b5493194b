/*
 * When the messaging token refreshes, stores it in Vars.fcmID, waits in 500 ms steps until
 * Vars.coreHandler exists, then posts message 111 with arg1 set to 1.
 */
package com.calvavia.driver.incheon.svc;

import android.util.Log;

import com.calvavia.driver.incheon.util.Vars;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Vars.fcmID = FirebaseInstanceId.getInstance().getToken();
        Log.e("FcmIdService", "FCM ID :: " + Vars.fcmID);

        // Blocks this callback thread until the handler is set, with no timeout.
        while(Vars.coreHandler == null) {
            try { Thread.sleep(500); } catch(Exception e) {}
        }
        Vars.coreHandler.obtainMessage(111, 1, 0).sendToTarget();
        Log.e("FCMID", "SENT APP_START");
    }

}
