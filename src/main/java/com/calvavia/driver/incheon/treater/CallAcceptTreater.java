/*
 * Handles the server's reply to a call response, judged by payload[3]: 22 means acceptance and any
 * other value means rejection. A rejection for the current call is forwarded to the core handler.
 * An acceptance for the current call fills in the rest of Vars.callDto, leaves any waiting area
 * when waitrankchange is 1, puts the call at the front of Vars.callTodayList and notifies both the
 * core and call brief handlers. Replies about any other gid are ignored.
 */
package com.calvavia.driver.incheon.treater;

import android.util.Log;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class CallAcceptTreater implements ITreaters {
    byte [] payload = null;

    public CallAcceptTreater(byte[]bytes){
        payload = bytes;
    }

    @Override
    public void treat() {
        //수용,거절도 마찬가지로 여기서 나눈다.
        ((MainFuncs)Vars.mContext).closeDialog();

        try
        {
            int gid = Funcs.getInt(payload,4);
            if(payload[3] != 22)
            {

                //콜 거절
                if(Vars.callDto.getGid() == gid) {
                    // payload[8] is passed as arg1; on acceptance the same offset holds the call
                    // id.
                    Vars.coreHandler.obtainMessage(23, payload[8], 0).sendToTarget();
                }

                return;
            }
            else if(Vars.callDto.getGid() != gid)
            {
                return;
            }
            else if(DriverDto.waitAreaID>0 && DriverDto.waitrankchange == 1)
            {
                //대기를 해제시키고 콜을 받는다.
                DriverDto.waitAreaID = 0;
                // Clearing the wait fields and telling the screen with id 0 is how the driver
                // leaves the waiting queue before taking the call.
                DriverDto.waitAreaName = "";
                DriverDto.waitAreaRank = 0;
                ((MainFuncs)Vars.mContext).waitAreaChanged(0, (byte)0);
            }


            //콜 수신시 이 값은 계속 갱신해준다.
                Vars.callDto.setId(Funcs.getInt(payload, 8));
                Vars.callDto.setEnx(Funcs.getInt(payload, 12));
                Vars.callDto.setEdx(Vars.callDto.getEnx()/3600.0/1000.0);

                Vars.callDto.setEny(Funcs.getInt(payload, 16));
                Vars.callDto.setEdy(Vars.callDto.getEny()/3600.0/1000.0);

                // The text runs from offset 20 up to the byte before the last one, so the final
                // byte is left out. The id and end coordinates before it, at offsets 8, 12 and 16,
                // are 4-byte ints.
                String str = new String(payload, 20, payload.length-21, "UTF-8");
                Log.e("CAH","ACCEPT STR :: "+str);
                String[] sl;

                // Limit 6 keeps any further backticks inside endgu. With fewer than six fields an
                // index throws into the catch, after the id and end coordinates have already been
                // set.
                sl = str.split("[`]", 6);
                Vars.callDto.setCid(sl[0]);

                // A mobile number starting with 01 wins, field 1 first and then field 2. If
                // neither qualifies, an empty field 1 falls back to field 2; otherwise field 1 is
                // kept.
                if(sl[1].startsWith("01")){
                    Vars.callDto.setCpnum(sl[1]);
                }
                else if(sl[2].startsWith("01")){
                    Vars.callDto.setCpnum(sl[2]);
                }
                else if(sl[1].equals("")){
                    //일반번호일 경우, 일단 CTI폰을 질러본다.
                    Vars.callDto.setCpnum(sl[2]);
                }
                else {
                    Vars.callDto.setCpnum(sl[1]);
                }

                Vars.callDto.setSafenum(sl[3]);
                Vars.callDto.setStartgu(sl[4].trim());
                Vars.callDto.setEndgu(sl[5].trim());

                Vars.callDto.setRes((byte)1);
                Vars.callDto.setArriveMin((byte)-1);
                Vars.callDto.setSetdate((int) (((double) System.currentTimeMillis()) / 1000 + 0.5));

                DriverDto.workState = 2;
                Vars.callTodayList.add(0, new CallDto(Vars.callDto));

                new PlaySoundHandler((byte) 11, false).start();
                Vars.callDetailFrom = 1;
                Vars.callDetailPos = 0;
                Vars.coreHandler.obtainMessage(22, 1, 0).sendToTarget();
                Vars.callBriefHandler.obtainMessage(98,0,0).sendToTarget();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
