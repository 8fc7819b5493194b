/*
 * Handles a cancel for call ciid: if it is the first entry of today's list, marks it with result 4
 * and a done time, then resets the work state to 1 and switches the main screen.
 */
package com.calvavia.driver.incheon.treater;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class CallCancelTreater implements ITreaters {

	private int ciid = 0;
	
	public CallCancelTreater(int _ciid){
		ciid = _ciid ;
	}
	
	@Override
	public void treat() {
		if( Vars.callTodayList.size()>0 ){
			//콜이 있으면...
			if( Vars.callTodayList.get(0).getId() == ciid ){
				//실행중인 콜이면.....
				//콜 취소 진행
				Vars.callTodayList.get(0).setRes((byte) 4);
				// The done date is in epoch seconds, truncated from milliseconds.
				Vars.callTodayList.get(0).setDonedate((int)((double)System.currentTimeMillis() / 1000));
			}
		}

		DriverDto.workState=1;
		Vars.callHistoryFrom = 1;
		((MainFuncs)Vars.mContext).changeFragment((byte)0x55);
	}

}
