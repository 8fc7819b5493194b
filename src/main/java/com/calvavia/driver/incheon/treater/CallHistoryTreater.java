/*
 * Parses calls from a packet into today's list when byte 3 is 0x61, or into the history list
 * otherwise, updates the work state from today's calls, then navigates depending on login. Byte 4
 * is the record count, and each record is 46 fixed bytes followed by a length-prefixed UTF-8
 * string of backtick-separated fields.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class CallHistoryTreater implements ITreaters {
	byte[] src = null ;
	public CallHistoryTreater( byte[] b ){
		src = b ;
	}
	
	@Override
	public void treat() {
		short idx = 5;
		double tmpd = 0;
		if( src[3] == 0x61 ) Vars.callTodayList.clear();
		else Vars.callHistoryList.clear();
		Log.e("RDH", "CALL DONE CNT :: " + src[4]);
		// A failure inside one record is logged and the loop moves on, with idx left wherever that
		// record stopped.
		for( byte i=0; i<src[4]; i++ ){
			CallDto tmpc = new CallDto() ;
			try{
				tmpc.setGid(Funcs.getInt(src,idx));idx+=4;
				tmpc.setId(Funcs.getInt(src,idx));idx+=4;
				
				tmpc.setSnx(Funcs.getInt(src, idx));idx+=4;
				tmpc.setSny(Funcs.getInt(src, idx));idx+=4;
				tmpd = tmpc.getSnx()+0D;
				// Raw ints are divided by 3,600,000; e.g. 453600000 becomes 126.0.
				tmpd = tmpd/3600/1000;
				tmpc.setSdx(tmpd);
				
				tmpd = tmpc.getSny()+0D;
				tmpd = tmpd/3600/1000;
				tmpc.setSdy(tmpd);
				
				tmpc.setEnx(Funcs.getInt(src, idx));idx+=4;
				tmpc.setEny(Funcs.getInt(src, idx));idx+=4;
				tmpd = tmpc.getEnx()+0D;
				tmpd = tmpd/3600/1000;
				tmpc.setEdx(tmpd);
				
				tmpd = tmpc.getEny()+0D;
				tmpd = tmpd/3600/1000;
				tmpc.setEdy(tmpd);
				
				tmpc.setRegdate(Funcs.getInt(src, idx));idx+=4;
				tmpc.setSetdate(Funcs.getInt(src, idx));idx+=4;
				tmpc.setRundate(Funcs.getInt(src, idx));idx+=4;
				tmpc.setDonedate(Funcs.getInt(src, idx));idx+=4;
				
				
				tmpc.setCustusecnt(Funcs.getShort(src,idx));idx+=2;
				tmpc.setRes(src[idx]);idx++;
				tmpc.setCnt(src[idx]);idx++;				
				tmpc.setArriveMin(src[idx]);idx++;
				tmpc.setApp(src[idx]==0?false:true);idx++;				
				
				
				short len = Funcs.getShort(src, idx);idx+=2;
				// A negative or overrunning length ends parsing of all remaining records.
				if( len < 0 || idx + len > src.length ) break;

				String tmps = "" ;						
				tmps = new String(src, idx, len, "UTF-8");idx+=len;
				Log.e("CALL HISTORY","CALL HISTORY STR :: " + tmps);
				
				// The limit keeps any later backticks inside the memo; fewer than 12 fields throws
				// on indexing, and the record is dropped.
				String[] tmpstr = tmps.split("[`]",12);
				tmpc.setCid(tmpstr[0]);
				// With an empty first field, the phone number comes from field 2 instead of field
				// 1.
				if( tmpstr[0].equals("")) tmpc.setCpnum(tmpstr[2]);
				else tmpc.setCpnum(tmpstr[1]);
				
				tmpc.setStartgu(tmpstr[3]);
				tmpc.setStartdong(tmpstr[4]);
				tmpc.setStartdetail(tmpstr[5]);
				tmpc.setStartname(tmpstr[6]);
				
				tmpc.setEndgu(tmpstr[7]);
				tmpc.setEnddong(tmpstr[8]);
				tmpc.setEnddetail(tmpstr[9]);
				tmpc.setEndname(tmpstr[10]);		
				tmpc.setMemo(tmpstr[11]);
				
				if( src[3] == 0x61 ){
					Vars.callTodayList.add(tmpc);
					
					// Result 2 sets work state 3 and result 1 sets 2; the last matching record
					// wins.
					if( tmpc.getRes() == 2 ) DriverDto.workState = 3;
					if( tmpc.getRes() == 1 ) DriverDto.workState = 2;
				}else{
					Vars.callHistoryList.add(tmpc);
				}
			}catch(Exception ex){
				Log.e("CHT", Log.getStackTraceString(ex));
				
			}
		}
		
		if( Vars.mContext != null ){
			if(Vars.isLogin) {
				if( src[3] == 0x61 ){
					Vars.callHistoryFrom = 1;
				}else{
					Vars.callHistoryFrom = 2;				
				}				
				((MainFuncs)Vars.mContext).changeFragment((byte) 0x5f);
			}else{
				SendData.shortData((byte)0x1f);
	
				// When not logged in, an active call in today's list (state 2 or 3) opens the
				// detail screen at position 0.
				if( (DriverDto.workState == 2 || DriverDto.workState == 3) && src[3] == 0x61 ){
					Vars.callDetailFrom = 1;	
					Vars.callDetailPos = 0;		
					((MainFuncs)Vars.mContext).changeFragment((byte) 0x55);	
				}
			}	
		}
	}
}
