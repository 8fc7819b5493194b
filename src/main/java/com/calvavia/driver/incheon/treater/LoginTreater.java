/*
 * Parses the server's login reply. Byte 3 is the result code. With 0x0b, fixed-width fields from
 * offset 4 and then a backtick-separated UTF-8 block fill DriverDto, the core handler gets message
 * 51 and a 0x25 request is sent. Any other code shows a failure message and switches to fragment
 * 0x54. Vars.isLogin is reset to false on every call; NotiListTreater may set it true afterwards.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class LoginTreater implements ITreaters {
	byte[] src = null;
	public LoginTreater(byte[] src) {
		this.src = src;
	}

	@Override
	public void treat() {
		int i;
		Vars.isLogin = false;
		if (this.src[3] == 0x0b) {
			// 로그인 성공.
			i = 4;
			DriverDto.did = Funcs.getInt(src, i);
			i += 4;
			DriverDto.bid = Funcs.getInt(src, i);
			i += 4;
			DriverDto.waitDate = Funcs.getInt(src, i);
			i += 4;
			DriverDto.waitAreaRank = Funcs.getShort(src, i);
			i += 2;
			DriverDto.pver = Funcs.getShort(src, i);
			i += 2;
			DriverDto.nver = Funcs.getShort(src, i);
			i += 2;
			DriverDto.waitAreaID = Funcs.getShort(src, i);
			i += 2;
			DriverDto.penalty = src[i];
			i++;
			DriverDto.waitSec = src[i];
			i++;
			DriverDto.waitrankchange = src[i];
			i++;
			DriverDto.gpschangesec = src[i];
			i++;
			// A zero wait term from the server counts as unset and becomes 5.
			if (src[i] == 0)
				DriverDto.waitTerm = 5;
			else
				DriverDto.waitTerm = src[i];
			i++;
			DriverDto.cate = src[i];
			i++;
			DriverDto.workState = src[i];
			i++;


			String infoStr1;
			try {
				// The text runs from the current offset to one byte before the end, so the last
				// byte is excluded; on a decoding error, 19 backticks split into 20 empty strings
				// so the seven fields below still exist.
				infoStr1 = new String(src, i, (src.length - i - 1), "UTF-8");
			} catch (Exception e) {
				infoStr1 = "```````````````````";
			}

			// The limit of 20 keeps trailing empty fields; only the first seven are read, so a
			// real reply must carry at least seven.
			String[] strArr = infoStr1.split("[`]", 20);

			DriverDto.name = strArr[0];
			DriverDto.bizName = strArr[1];
			DriverDto.carInfo = strArr[2];
			Log.e("LOGIN", "CARNUM :: " + strArr[3]);
			DriverDto.carNum = strArr[3].replaceAll(" ", "");
			DriverDto.repNum = strArr[4];
			DriverDto.carColor = strArr[5];
			DriverDto.centerName = strArr[6];

			// The core handler is notified before the 0x25 request goes out.
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();
			SendData.shortData((byte)0x25);
		} else {
			Log.e("SDH", "LOGIN FAIL~~~~~~~~~~~~~~");
			// The failing result code is kept in Vars.tmpInt before the UI shows the failure.
			Vars.tmpInt = src[3];
			((MainFuncs)Vars.mContext).showMsg(true, "로그인 실패", "등록되지 않은 전화번호라서 로그인에 실패하였습니다.");
			((MainFuncs)Vars.mContext).changeFragment((byte) 0x54);
		}
	}
}
