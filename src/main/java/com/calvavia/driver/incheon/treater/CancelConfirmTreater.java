/*
 * Reads a call id as an int at offset 8 into the shared Vars.tmpInt. Only if it matches the first
 * call of today's list does it acknowledge with message 0x5C, mark that call with result 4 and a
 * done time, switch screen, show the confirmation and set work state 1.
 */
package com.calvavia.driver.incheon.treater;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class CancelConfirmTreater implements ITreaters {

	byte[] src = null ;
	public CancelConfirmTreater( byte[] b ){
		src = b ;
	}
	
	@Override
	public void treat() {
		
		Vars.tmpInt = Funcs.getInt(src,8);
		
		if( Vars.callTodayList.size()>0 ){
			if( Vars.callTodayList.get(0).getId() == Vars.tmpInt ){
				SendData.middleData((byte)0x5C, Vars.tmpInt);
				Vars.callTodayList.get(0).setRes((byte) 4);
				Vars.callTodayList.get(0).setDonedate((int)((double)System.currentTimeMillis() / 1000));

				((MainFuncs)Vars.mContext).changeFragment((byte)0x55);
				((MainFuncs)Vars.mContext).showCancelConfirm();
				DriverDto.workState=1;
			}
		}
	}

}
