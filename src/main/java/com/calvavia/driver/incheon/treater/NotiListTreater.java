/*
 * Rebuilds Vars.notiList from a notice-list packet whose byte 4 is the record count, with records
 * starting at offset 5. Each record holds an id, a registration date, type and result bytes, and a
 * 2-byte text length followed by that many UTF-8 bytes, split into title and content at the first
 * backtick. Afterwards, if the driver is not yet logged in, it switches to fragment 0x55 when
 * workState is 1, or else marks the app started and logged in.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.dto.NotiDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class NotiListTreater implements ITreaters {
    byte[] sc = null;

    public NotiListTreater(byte[] sc) {
        this.sc = sc;
    }

    @Override
    public void treat() {
        int i;
        short tmpShort;
        String tmpStr;
        NotiDto dto;
        String[] tmpStrArr;
        Log.e("RDH", "NOTI LIST CNT :: " + sc[4]);
        // Cleared first, so a truncated packet leaves only the records parsed before the break.
        Vars.notiList.clear();
        i = 5;
        // sc[4] is a signed byte, so a count above 127 reads as negative and the loop runs zero
        // times.
        for (int cnt = 0; cnt < sc[4]; cnt++) {
            // 12 bytes is the fixed record part (4+4+1+1+2); stopping here keeps reads inside the
            // array.
            if (i + 12 > sc.length) {
                break;
            }
            dto = new NotiDto();
            dto.setId(Funcs.getInt(sc, i));
            i += 4;
            dto.setRegdate(Funcs.getInt(sc, i));
            i += 4;
            dto.setNtype(sc[i]);
            i++;
            dto.setResult(sc[i]);
            i++;
            tmpShort = Funcs.getShort(sc, i);
            i += 2;
            // A negative length or one past the remaining bytes ends parsing, e.g. a length of 30
            // with 20 bytes left.
            if (tmpShort < 0 || tmpShort > sc.length - i) {
                break;
            }
            try {
                tmpStr = new String(sc, i, tmpShort, "UTF-8");
            } catch (Exception e) {
                tmpStr = "`";
            }
            i += tmpShort;
            Log.e("NOTI", "NOTI_LIST TMP :: " + tmpStr);
            // Limit 2 keeps later backticks inside the content; text with none gives empty
            // content.
            tmpStrArr = tmpStr.split("[`]", 2);
            dto.setTitle(tmpStrArr[0]);
            dto.setConts(tmpStrArr.length > 1 ? tmpStrArr[1] : "");
            // Packet type 0x1f appends in arrival order; any other type inserts at the head, so
            // the list ends up reversed.
            if (sc[3] == 0x1f) {
                Vars.notiList.add(dto);
            } else {
                Vars.notiList.add(0, dto);
            }
        }

        if (Vars.isLogin) {
            Log.e("NOTILISTTREATER", "ISLOGIN TRUE~~~~~~~~");
        } else {
            Log.e("NOTILISTTREATER", "ISLOGIN FALSE~~~~~~~~");
            if (DriverDto.workState == 1) {
                ((MainFuncs) Vars.mContext).changeFragment((byte) 0x55);
            } else {
                Vars.isStart = true;
                Vars.isLogin = true;
            }
        }
    }
}
