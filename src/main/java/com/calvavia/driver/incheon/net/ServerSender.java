/*
 * Drains the shared Vars.sendList queue onto the server connection on a dedicated thread, polling
 * every 50 ms until stops() clears isKeep. Each successful write and flush resets Vars.nSec to 0.
 * A failed write, or a packet whose byte 3 is 99, posts message 3 to Vars.coreHandler. When the
 * loop ends, the stream reference is dropped.
 */
package com.calvavia.driver.incheon.net;

import android.util.Log;

import com.calvavia.driver.incheon.util.ICommon;
import com.calvavia.driver.incheon.util.Vars;

import java.io.DataOutputStream;

public class ServerSender extends Thread implements ICommon {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Volatile so that a stops() call from another thread ends the loop at its next check.
     */
    private volatile boolean isKeep = false;
    private DataOutputStream dos = null;
    private long id = System.currentTimeMillis();

    public ServerSender(DataOutputStream dos) {
        Log.e(TAG, TAG + " Started.");
        isKeep = true;
        this.dos = dos;
    }

    @Override
    public void stops() { isKeep = false; }

    @Override
    public void run() {
        while(isKeep) {
            if(Vars.sendList != null && Vars.sendList.size() > 0) {
                // Takes the oldest packet first, so packets go out in the order they were queued.
                byte[] bData = Vars.sendList.remove(0);

                if(bData != null && bData.length > 0) {
                    try {
                        dos.write(bData);
                        dos.flush();
                        Vars.nSec = 0;
                    } catch(Exception e) {
                        Log.e("SERVERSENDER", Log.getStackTraceString(e));
                        if(Vars.coreHandler != null) {
                            Vars.coreHandler.obtainMessage(3, 0, 0).sendToTarget();
                        }

                    }

                    // Runs whether or not the write succeeded.
                    if(bData[3] == 99) {
                        Vars.coreHandler.obtainMessage(3, 0, 0).sendToTarget();

                    }
                }
            }

            try { Thread.sleep(50); } catch(Exception ig) {}
        }

        Log.e(TAG, TAG + " Stopped.");
        dos = null;
    }

}
