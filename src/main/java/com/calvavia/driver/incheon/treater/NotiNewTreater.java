/*
 * Handles a pushed notice packet, which is either a 9-byte result update or a new notice. The
 * 9-byte form carries a notice id at offset 4: the matching Vars.notiList entry gets dresult 2 and
 * fragment 0x1f is shown. The other form builds a NotiDto and puts it at the head of the list. Any
 * exception is logged and the packet is dropped.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.NotiDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class NotiNewTreater implements ITreaters {
    byte[] src = null;

    public NotiNewTreater(byte[] src) {
        this.src = src;
    }

    @Override
    public void treat() {
        int notiId;
        try {
            // Only the first entry with that id is updated; an unknown id changes nothing and
            // switches no fragment.
            if (src.length == 0x09) {
                // 알림 결과값.
                notiId = Funcs.getInt(src, 4);
                for (NotiDto dat : Vars.notiList) {
                    if (dat.getId() == notiId) {
                        dat.setDresult((byte) 0x02);
                        if (Vars.mContext != null)
                            ((MainFuncs) Vars.mContext).changeFragment((byte) 0x1f);
                        break;
                    }
                }
            } else {
                NotiDto dto = new NotiDto();
                int i = 4;
                dto.setId(Funcs.getInt(src, i));
                i += 4;
                dto.setSid(Funcs.getInt(src, i));
                i += 4;
                dto.setRegdate(Funcs.getInt(src, i));
                i += 4;
                dto.setNtype(src[i]);
                i++;
                // As in the other treaters, the last byte is excluded from the text.
                String tmpStr = new String(src, i, (src.length - i - 1), "UTF-8");
                Log.e("NOTINEW", "NOTI NEW STR :: " + tmpStr);
                String tmpStrArr[] = tmpStr.split("[`]", 2);
                dto.setTitle(tmpStrArr[0]);
                // A text without a backtick throws here, before the add, so such a notice is not
                // stored.
                dto.setConts(tmpStrArr[1]);
                dto.setResult((byte) 0);
                Vars.notiList.add(0, dto);
                // The list gains the notice either way, but the refresh, core message 40 and sound
                // run only after login.
                if (Vars.isLogin) {
                    ((MainFuncs) Vars.mContext).refreshData((byte) 0x1f);
                    Vars.coreHandler.obtainMessage(40, 1, 0).sendToTarget();

                    (new PlaySoundHandler((byte) 0x05, false)).start();
                }
            }
        } catch (Exception e) {

            Log.e("NOTINEW", Log.getStackTraceString(e));
        }
    }
}
