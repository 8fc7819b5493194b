/*
 * Turns a call offer packet into Vars.callDto and decides how to answer it. Offers are dropped
 * while another call is open, or when the gid equals the current one. Normally DistHandler
 * computes the distance from the driver to the pickup asynchronously, and distResultListener
 * stores the result and posts message 21. When workState is 5, or the call is forced with
 * forcetype 1, longData 22 is sent at once instead.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.DistHandler;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.ResultListener;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.util.List;

public class CallBriefTreater implements ITreaters{
	byte [] src = null;

	/**
	 * Takes the first row of the result list as the distance, time and pay strings, in that order.
	 */
	private ResultListener distResultListener = new ResultListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResult(Object arg) {
			String[] sl = ((List<String[]>)arg).get(0);
			Vars.callDto.setRealdist(sl[0]);
			Vars.callDto.setRealtime(sl[1]);
			Vars.callDto.setRealpay(sl[2]);
			Vars.coreHandler.obtainMessage(21, 1, 0).sendToTarget();
		}
	};

	public CallBriefTreater(byte[] src){
		this.src = src;
	}

	@Override
	public void treat() {
		try{
			//콜 상세정보
			int id = Funcs.getInt(src, 4);

			if(Vars.isCall && Vars.callDto.getGid() > 0)
			{
				//call 처리중... 이미 콜 정보가 있으므로 응답을 보내주지 않는다.
				return;
			}

			if(Vars.callDto.getGid() == id){
				return;
			}

			// Set before parsing so that a second offer is blocked; the catch resets it if parsing
			// fails.
			Vars.isCall = true;

			// The text starts after the 23 fixed bytes and stops before the last byte. It is then
			// split with limit 9 into start, end, memo and district fields.
			String str = new String(src, 23, src.length-24, "UTF-8");
			Vars.callDto.setId(id);
			Vars.callDto.setGid(id);
			Vars.callDto.setRegdate((int) (((double) System.currentTimeMillis()) / 1000 + 0.5));

			Vars.callDto.setSnx(Funcs.getInt(src, 8));
			Vars.callDto.setSdx(Vars.callDto.getSnx()/3600.0/1000.0);

			Vars.callDto.setSny(Funcs.getInt(src, 12));
			Vars.callDto.setSdy(Vars.callDto.getSny()/3600.0/1000.0);

			Vars.callDto.setCnt(src[16]);
			// Offsets 8 and 12 hold 4-byte coordinates, offsets 16 and 19 single bytes, and offset
			// 17 a 2-byte short between them.
			Vars.callDto.setCustusecnt(Funcs.getShort(src, 17));
			Vars.callDto.setGidcnt(src[19]);
			if(src[20]==0) Vars.callDto.setApp(false);
			else Vars.callDto.setApp(true);
			Vars.callDto.setIsforce(src[21]);
			Vars.callDto.setForcetype(src[22]);

			String[] sl = str.split("[`]", 9);

			Log.e("CALLBRIEFTREATER","CALL TXT :: "+str);
			Vars.callDto.setStartdong(sl[0].trim());
			Vars.callDto.setStartdetail(sl[1].trim());
			Vars.callDto.setStartname(sl[2].trim());
			Vars.callDto.setEnddong(sl[3].trim());
			Vars.callDto.setEnddetail(sl[4].trim());
			Vars.callDto.setEndname(sl[5].trim());
			Vars.callDto.setMemo(sl[6].trim());
			Vars.callDto.setStartgu(sl[7].trim());
			Vars.callDto.setEndgu(sl[8].trim());

			Vars.callDto.setRes((byte)1);
			Vars.callDto.setArriveMin((byte)-1);
			Vars.callDto.setCallNow(false);

			// The async distance path and the immediate send are exclusive, so each offer gets
			// exactly one of the two.
			if (DriverDto.workState != 5 && !(Vars.callDto.getIsforce() == 1 && Vars.callDto.getForcetype() == 1))
			{
				Funcs.runAsycTask(new DistHandler(), new Object[]{distResultListener, (byte)0, DriverDto.dx, DriverDto.dy, Vars.callDto.getSdx(), Vars.callDto.getSdy()});
			}
			else
			{
				SendData.longData((byte) 22, (byte)0);
			}

		}catch(Exception ex){
			ex.printStackTrace();
			Vars.isCall = false;
		}
	}

}
