/*
 * Rebuilds Vars.callFruitList from a packet whose byte 4 holds a record count and whose 8-byte
 * records (one int, two shorts) start at byte 5. It then changes screen when logged in, or sends a
 * follow-up request otherwise.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class CallFruitTreater implements ITreaters {

	byte[] sc = null ;
	public CallFruitTreater( byte[] bs ){
		sc = bs ;
	}
	
	@Override
	public void treat() {
		Vars.callFruitList.clear();
		
		short idx = 5;
		Integer[] tmpar = null;
		byte cnt = 0;
		// Stops at the count or when fewer than 8 bytes remain; e.g. a length of 21 with a count
		// of 2 reads records at offsets 5 and 13.
		while( sc.length > 4 && cnt<sc[4] && idx + 8 <= sc.length ){
			tmpar = new Integer[4]; 
			tmpar[0] = Funcs.getInt(sc,idx);idx+=4;
			tmpar[2] = (int)Funcs.getShort(sc,idx);idx+=2;
			tmpar[3] = (int)Funcs.getShort(sc,idx);idx+=2;
			// Slot 1 holds the sum of the two shorts.
			tmpar[1] = tmpar[2] + tmpar[3];
			
			Vars.callFruitList.add(tmpar);
			Log.e("CFG", "MONEY TOTAL :: " + tmpar[0] + " // " + tmpar[1] + " // " + tmpar[2] + " // " + tmpar[3] );
			cnt++;
		}
		
		if( Vars.isLogin ){
			((MainFuncs)Vars.mContext).changeFragment((byte)0x24);
		}else{
			SendData.middleData((byte)0x61, 0);
		}
	}

}
