/*
 * Handles two waiting-area packets told apart by byte 3. Type 0x27 replaces Vars.waitList with
 * pairs of shorts read four bytes at a time, takes the count from byte 4 and refreshes the 0x25
 * view. Any other type reads the driver's rank at offset 6, resolves the area name from
 * Vars.areaDataInfo and sends a 0x27 request.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class WaitAreaListTreater implements ITreaters {
	byte[] sc = null;
	public WaitAreaListTreater(byte[] sc) {
		this.sc = sc;
	}
	@Override
	public void treat() {
		int i;
		
		if (sc[3] == 0x27) {
			// 대기 STATUS
			Log.e("GET WAIT COUNT", "WID :: " + DriverDto.waitAreaID + " // RANK :: " + DriverDto.waitAreaRank + " // AREANAME :: " + DriverDto.waitAreaName);
			i = 5;
			Vars.waitList.clear();
			// The loop stops at the count or when fewer than four bytes remain, whichever comes
			// first; a count above 127 reads as negative and adds nothing.
			for(int pos = 0;pos < sc[4] && i + 4 <= sc.length;pos++) {
				Vars.waitList.add(new short[] {Funcs.getShort(sc, i),Funcs.getShort(sc, i+2)});
				i += 4;
			}
			if (Vars.mContext != null)
				((MainFuncs)Vars.mContext).refreshData((byte)0x25);
		} else {
			DriverDto.waitAreaRank  = Funcs.getShort(sc, 6);
	
			// Area ID 0 means no area and gives an empty name instead of a lookup.
			if (DriverDto.waitAreaID == 0)
				DriverDto.waitAreaName = "";
			else
				DriverDto.waitAreaName = Vars.areaDataInfo.get(DriverDto.waitAreaID);
			
			Log.e("REG WAIT", "WID :: " + DriverDto.waitAreaID + " // RANK :: " + DriverDto.waitAreaRank + " // AREANAME :: " + DriverDto.waitAreaName);
			
			SendData.shortData((byte)0x27);
		}
	}
}
