/*
 * Drains incoming packets from the shared Vars.receiveList on a worker thread, picks a treater by
 * the command byte at index 3, and runs its treat(). Packets are taken from the front, so they are
 * handled in arrival order, and the loop polls every 50 ms until stops() clears isKeep. A few
 * codes act directly instead of building a treater: 24 and 94 remove pending coreHandler message
 * 3, and 54 loads the car list and switches the fragment.
 */
package com.calvavia.driver.incheon.handler;

import android.util.Log;

import com.calvavia.driver.incheon.treater.AreaListTreater;
import com.calvavia.driver.incheon.treater.CallAcceptTreater;
import com.calvavia.driver.incheon.treater.CallBriefTreater;
import com.calvavia.driver.incheon.treater.CallCancelTreater;
import com.calvavia.driver.incheon.treater.CallFruitTreater;
import com.calvavia.driver.incheon.treater.CallHistoryTreater;
import com.calvavia.driver.incheon.treater.CallNowTreater;
import com.calvavia.driver.incheon.treater.CancelConfirmTreater;
import com.calvavia.driver.incheon.treater.CarStateTreater;
import com.calvavia.driver.incheon.treater.LoginTreater;
import com.calvavia.driver.incheon.treater.NotiListTreater;
import com.calvavia.driver.incheon.treater.NotiNewTreater;
import com.calvavia.driver.incheon.treater.TalkTreater;
import com.calvavia.driver.incheon.treater.WaitAreaListTreater;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ICommon;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class ReceiveDataHandler extends Thread implements ICommon {

	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * volatile so a stops() call made on another thread is seen by this loop without locking.
	 */
	private volatile boolean isKeep = false;
	private byte[]	payload	= null;
	
	public ReceiveDataHandler() {
		Log.e(TAG, "RECEIVE DATA HANLDER START =====================");
		isKeep = true;
	}
	
	@Override
	public void stops() {
		isKeep = false;
	}
	
	@Override
	public void run() {

		// isKeep is checked only here, so a stop takes effect only after the packets already
		// queued are drained.
		while(isKeep) {
			while(Vars.receiveList.size() > 0) {
				payload = Vars.receiveList.remove(0);
				// A packet whose handling throws is logged and dropped, and the loop moves on to
				// the next one.
				try {
					ITreaters treaters;
					// payload[3] holds the packet command code
					if(payload[3] >= 11 && payload[3] <= 17) treaters = new LoginTreater(payload);
					else if(payload[3] == 37) treaters = new AreaListTreater(payload);

					else if(payload[3] == 36) treaters = new CallFruitTreater(payload);

					else if(payload[3] == 95 || payload[3] == 97) treaters = new CallHistoryTreater(payload);
					else if(payload[3] == 21) treaters = new CallBriefTreater(payload);
					else if(payload[3] == 22 || payload[3] == 23) treaters = new CallAcceptTreater(payload);
					else if(payload[3] == 92) treaters = new CancelConfirmTreater(payload);
					else if(payload[3] == 31) treaters = new NotiListTreater(payload);
					else if(payload[3] == 32) treaters = new NotiNewTreater(payload);
					else if(payload[3] == 41) treaters = new TalkTreater(payload);
					else if(payload[3] == 38 || payload[3] == 39) treaters = new WaitAreaListTreater(payload);
					else if(payload[3] == 28 || payload[3] == 29) treaters = new CarStateTreater(payload);
					else if(payload[3] == 24) {
						// Code 24 only cancels pending message 3; no treater runs.
						Vars.coreHandler.removeMessages(3);
						treaters = null;
					}
					else if(payload[3] == 93) treaters = new CallCancelTreater(Funcs.getInt(payload, 4));
					else if(payload[3] == 94) {
						Vars.coreHandler.removeMessages(3);
						treaters = new CallNowTreater(payload);
					}

					else if(payload[3] == 54) {
            // The text that Funcs.getString reads from offset 4 is split on backquotes, so A`B`C
            // gives three entries; the cast below needs Vars.mContext to be a MainFuncs.
            Vars.carList = Funcs.getString(payload, 4, payload.length - 5).split("[`]");
						((MainFuncs)Vars.mContext).changeFragment((byte)54);
						treaters = null;
					}
					else treaters = null;

					if(treaters != null) treaters.treat();
				}
				catch(Exception e) { Log.e("RDH", Log.getStackTraceString(e)); }
				// Dropping the reference lets the handled packet be collected while the thread
				// waits.
				payload = null;
			}
			// Waits 50 ms once the queue is empty before checking again; an interrupt is ignored.
			try { Thread.sleep(50); } catch(Exception e) {}
		}
		Log.e(TAG, "RECEIVE DATA HANLDER STOPPED =====================");
	}
}
