/*
 * Parses an area list packet into three shared collections: Vars.areaDataInfo (id to name),
 * Vars.areaDataList (id to boundary points in degrees) and Vars.waitList ({id, rank} pairs). All
 * three are cleared before parsing, so each packet replaces the previous list. Afterwards a
 * logged-out driver triggers request 36, and a logged-in one switches to fragment 37.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.AreaDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.util.ArrayList;
import java.util.List;

public class AreaListTreater implements ITreaters {
	byte[] payload = null;
	
	public AreaListTreater(byte[] bytes){
		payload = bytes;
	}
	
	@Override
	public void treat() {
		try{
			// Byte 4 holds the area count, and records start at offset 5. Each record is a 2-byte
			// id, a rank byte, a name-length byte, the name, a point-count byte and then 9 bytes
			// per point (a seq byte and two 4-byte ints). A 6-byte name with 3 points takes 38
			// bytes.
			short offs = 5;
			int j, k;
			Vars.areaDataInfo.clear();
			Vars.areaDataList.clear();
			Vars.waitList.clear();
			AreaDto dto;
			List<AreaDto> list = null;
			short id;
			String areaNm;
			byte dotcnt;
			
			for(byte i=0;i<payload[4];i++){		//AREA COUNT
				id = Funcs.getShort(payload, offs);
				offs += 2;
				short[] wait= new short[]{id, payload[offs++]};
				Vars.waitList.add(wait);
				j = payload[offs++];
				areaNm = Funcs.getString(payload, offs, j);
				Log.e("AREALIST","AREA ID :: "+id+" // NAME :: "+ areaNm +" // RANK :: "+wait[1]);
				Vars.areaDataInfo.put(id, areaNm);
				offs += j;
				dotcnt = payload[offs++];
				list = new ArrayList<>();
				
				for(k=0;k<dotcnt;k++){
					dto = new AreaDto();
					dto.setSeq(payload[offs++]);
					// Point coordinates are stored as integer thousandths of an arc-second and are
					// divided back into degrees here.
					dto.setDx(Funcs.getInt(payload, offs)/3600.0/1000.0);
					offs += 4;
					dto.setDy(Funcs.getInt(payload, offs)/3600.0/1000.0);
					offs += 4;
					list.add(dto);
				}
				Vars.areaDataList.put(id, list);
				Log.e("AREALIST",areaNm+" POINT COUNT :: "+list.size());
			}
			
			if(!Vars.isLogin){
				SendData.shortData((byte) 36);
			}
			else{
				((MainFuncs) Vars.mContext).changeFragment((byte) 37);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("AreaListTreater",ex.getMessage());
		}
	}

}
