/*
 * Rebuilds Vars.callNowList from a packet whose byte 4 is a record count. Each record is 20 fixed
 * bytes (id, start coordinates, registration date, usage count, count, app flag), followed by a
 * length-prefixed UTF-8 string of ten backtick-separated fields. Unlike the history parser, it
 * changes no screen or work state.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.Vars;

public class CallNowTreater implements ITreaters {
	byte[] src = null ;
	public CallNowTreater( byte[] b ){
		src = b ;
	}
	@Override
	public void treat() {
		
		short idx = 5;
		double tmpd = 0;
		Vars.callNowList.clear();
		for( byte i=0; i<src[4]; i++ ){
			CallDto tmpc = new CallDto() ;
			try{
				tmpc.setGid(Funcs.getInt(src,idx));idx+=4;				
				tmpc.setSnx(Funcs.getInt(src, idx));idx+=4;
				tmpc.setSny(Funcs.getInt(src, idx));idx+=4;
				tmpd = tmpc.getSnx()+0D;
				// Uses the same scaling as the history parser: divide by 3,600,000.
				tmpd = tmpd/3600/1000;
				tmpc.setSdx(tmpd);
				
				tmpd = tmpc.getSny()+0D;
				tmpd = tmpd/3600/1000;
				tmpc.setSdy(tmpd);
				
				tmpc.setRegdate(Funcs.getInt(src, idx));idx+=4;
				
				tmpc.setCustusecnt(Funcs.getShort(src,idx));idx+=2;
				tmpc.setCnt(src[idx]);idx++;				
				tmpc.setApp(src[idx]==0?false:true);idx++;				
				
				
				short len = Funcs.getShort(src, idx);idx+=2;
				// A bad length stops parsing; records already added stay in the list.
				if( len < 0 || idx + len > src.length ) break;

				String tmps = "" ;						
				tmps = new String(src, idx, len, "UTF-8");idx+=len;
				Log.e("CALL NOW","CALL NOW STR :: " + tmps);
				
				// Here the customer id is the last field, not the first; fewer than 10 fields
				// throws and the record is skipped.
				String[] tmpstr = tmps.split("[`]",10);
				tmpc.setStartgu(tmpstr[0]);
				tmpc.setStartdong(tmpstr[1]);
				tmpc.setStartdetail(tmpstr[2]);
				tmpc.setStartname(tmpstr[3]);
				
				tmpc.setEndgu(tmpstr[4]);
				tmpc.setEnddong(tmpstr[5]);
				tmpc.setEnddetail(tmpstr[6]);
				tmpc.setEndname(tmpstr[7]);		
				tmpc.setMemo(tmpstr[8]);
				
				tmpc.setCid(tmpstr[9]);
				
				tmpc.setCallNow(true);
				
				Vars.callNowList.add(tmpc);				
			}catch(Exception ex){
				Log.e("CHT", Log.getStackTraceString(ex));
				
			}
		}
	}
}
