package com.calvavia.driver.incheon.treater;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class CarStateTreater implements ITreaters {
	byte[] sc = null ;
	public CarStateTreater( byte[] b ){
		sc = b ;
	}
	@Override
	public void treat() {
		// The running call is the first of today's list; Vars.callDto is cleared once it is dispatched.
		CallDto call = Vars.callTodayList.size() > 0 ? Vars.callTodayList.get(0) : new CallDto();
		if( sc[3] == 0x1C ){ // 운행 시작
			// Only a call still at res 1 moves to 2; work state becomes 3 even with no call.
			if( call.getId() > 0 && call.getRes() == 1 ){	// status not yet rundate
				call.setRes((byte) 2);
				// Adding 0.5 rounds to the nearest second: 2,499 ms gives 2, 2,500 gives 3.
				call.setRundate((int)((double)System.currentTimeMillis() / 1000+0.5));
				((MainFuncs)Vars.mContext).changeFragment((byte)0x55);	
			}
			DriverDto.workState  =3;
			DriverDto.oldState = 3;
		}else if( sc[3] == 0x1D ){	// 운행 완료
			Vars.msgList.clear();
			
			DriverDto.workState  =1;
			DriverDto.oldState = 1;			

			// Res 1 or 2 finishes at 3.
			if( call.getId() > 0 && (call.getRes() == 1 || call.getRes() == 2 )){	// status not yet donedate
				call.setRes((byte) 3);
				call.setDonedate((int)((double)System.currentTimeMillis() / 1000+0.5));
			
			}
		}
	}
}
