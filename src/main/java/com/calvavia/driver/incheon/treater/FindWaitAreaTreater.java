/*
 * Updates wait-area registration from the area id returned by Funcs.IsWaitArea, where 0 means no
 * area and 90 or more means a black zone. In states 1, 5 and 6, or 2 with waitrankchange 2, it
 * registers entry into a new area or cancels the registration on leaving. In state 3, and in state
 * 2 otherwise, it drops any registration. Cancelling clears the stored area fields and calls
 * SendData.regWait with 0.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class FindWaitAreaTreater implements ITreaters {

	@Override
	public void treat() {
	// 대기지역 체크				

		if( (DriverDto.workState == 1  || 
			(DriverDto.workState == 2 && DriverDto.waitrankchange == 2)  ||
			DriverDto.workState == 6  ||
			DriverDto.workState == 5 )  
		){
			
			short tmpid = Funcs.IsWaitArea();
			
			if( tmpid == 0 ) {
				
				if( DriverDto.workState == 6 ){
					DriverDto.workState = 1;	
					Log.e("Var :: ", " ::::::::::::::::::::::::::::: 블랙존에서 진출하였습니다.");
				}
				
				if( DriverDto.waitAreaID > 0 || DriverDto.workState == 1 ){
						// Leaving an area is acted on only while gpschangesec is positive.
						if( DriverDto.gpschangesec > 0 ){
							if( DriverDto.workState == 2 && DriverDto.waitrankchange == 2 ){
								DriverDto.waitAreaID = 0;
								DriverDto.waitAreaName = "";
								DriverDto.waitAreaRank = 0;
								DriverDto.waitDate=0;
								
								SendData.regWait((short)0);	// 대기취소
							}
							else if( (DriverDto.workState == 1||DriverDto.workState == 5) && DriverDto.waitAreaID > 0 ){
								DriverDto.waitAreaID = 0;
								
								DriverDto.waitAreaName = "";
								DriverDto.waitAreaRank = 0;
								DriverDto.waitDate=0;
								
								SendData.regWait((short)0);	// 대기취소
								Log.e("Var :: ", " ::::::::::::::::::::::::::::: 대기지역 진출하였습니다.");
							}
						}
				}
			}else{
				// Ids of 90 and above switch to state 6 without touching the registration.
				if(tmpid >= 90 ){	// 블랙존 진입
					DriverDto.workState = 6;
					Log.e("Var :: ", " ::::::::::::::::::::::::::::: 블랙존에 진입하였습니다.");
				}else{
					if( ( DriverDto.workState == 1 || DriverDto.workState == 5 ) && DriverDto.waitAreaID != tmpid ){
						DriverDto.waitAreaID = tmpid;
						DriverDto.waitAreaName = Vars.areaDataInfo.get(tmpid);
						// A new area is registered only when no rank is held; otherwise 0 is sent.
						if( DriverDto.waitAreaRank == 0 ) SendData.regWait(DriverDto.waitAreaID);
						else SendData.regWait((short)0);
						
						Log.e("Var :: ", " ::::::::::::::::::::::::::::: 대기지역 진입하였습니다.");
					}
				}
			}
		}else if( DriverDto.workState == 3 ){
			
				//운행상태에서 대기지역등록있는경우 대기해제함.
				
			if( DriverDto.waitAreaID > 0 ){
				DriverDto.waitAreaID = 0;
				DriverDto.waitAreaRank = 0;
				
				DriverDto.waitAreaName = "";
				DriverDto.waitDate=0;
				SendData.regWait((short)0);	// 대기취소
			}
				
		}else if( DriverDto.workState == 2 ){

			//배차상태에서 대기지역등록있는경우 대기해제함.
			
		if( DriverDto.waitAreaID > 0 ){
			DriverDto.waitAreaID = 0;
			DriverDto.waitAreaRank = 0;
			
			DriverDto.waitAreaName = "";
			DriverDto.waitDate=0;
			// waitAreaID was zeroed just above, so this also sends 0.
			SendData.regWait(DriverDto.waitAreaID);	// 대기취소
			Log.e("Var :: ", " ::::::::::::::::::::::::::::: \uBC30\uCC28\uC131\uACF5\uD558\uC600\uC2B5\uB2C8\uB2E4.");
		}
			
		}
	}
}
