/*
 * Turns a talk packet into a chat entry. The UTF-8 text from offset 4 up to, but not including,
 * the last byte is stored with the local time and type marker 1 in Vars.msgList, and the main
 * screen is asked to show it. A decoding failure drops the packet silently.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

import java.util.Calendar;

public class TalkTreater implements ITreaters {
    byte[] sc = null;

    public TalkTreater(byte[] sc) {
        this.sc = sc;
    }

    @Override
    public void treat() {
        String tmpStr;
        try {
            tmpStr = new String(sc, 4, sc.length - 1 - 4, "UTF-8");
        } catch (Exception e) {
            return;
        }

        Log.e("RDH", "TALK STR :: " + tmpStr);
        // Entry layout is {Integer type, "HH:mm" time, text}; e.g. 9:05 gives "09:05".
        Object[] obj = new Object[3];
        obj[0] = 0x01;
        Calendar cal = Calendar.getInstance();
        obj[1] = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        obj[2] = tmpStr;
        Vars.msgList.add(obj);
        ((MainFuncs) Vars.mContext).showTalk();
    }
}
