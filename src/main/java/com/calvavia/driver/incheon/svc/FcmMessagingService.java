/*
 * Handles Firebase data messages by URL-decoding each field as UTF-8 and branching on the "code"
 * field: location requests, call offers, cancellations, forced assignments, notices, talk messages
 * and outgoing phone calls. The call branches write into the shared Vars.callDto and Vars.isCall,
 * which the socket treaters such as CallBriefTreater and CallAcceptTreater also read and write.
 * Work is then handed on by posting numbered messages to Vars.coreHandler. Screen changes go
 * through Vars.mContext cast to MainFuncs, so that context must implement it. A missing key or a
 * bad number in any branch ends up in the single catch, which only logs.
 */
package com.calvavia.driver.incheon.svc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.dto.NotiDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.treater.InitiateTreater;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FcmMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Log.e("FCM","SOMETHING RECEIVED~~~~~~~~");
        //콜 알림
        Map<String,String> msg = message.getData();
        String code = "";
        String str = "";
        try {
            // If the message has no "code" key, decode throws, and the catch logs the error with
            // code still empty.
            code = URLDecoder.decode(msg.get("code"), "UTF-8");

            if (code.equals("loca")) {
                if (Vars.coreHandler != null) {
                    // Only asks the core handler to act with message 111; nothing else is read
                    // from this message.
                    Vars.coreHandler.obtainMessage(111, 0, 0).sendToTarget();
                }
            } else if (code.equals("call")) {

                // While a call is open, a new offer is dropped rather than overwriting callDto.
                if (Vars.isCall) {
                    //call 처리중...
                    return;
                }
                Vars.callDto.clear();
                Vars.callDto.setGid(Integer.parseInt(URLDecoder.decode(msg.get("gid"), "UTF-8")));
                // Here the id equals the gid; the force branch reads id from its own key instead.
                Vars.callDto.setId(Vars.callDto.getGid());
                str = URLDecoder.decode(msg.get("isapp"), "UTF-8");
                // Only the exact string "0" means not-app; any other value, including an empty
                // one, sets app to true.
                if (str.equals("0")) {
                    Vars.callDto.setApp(false);
                }else Vars.callDto.setApp(true);

                Vars.callDto.setStartgu(URLDecoder.decode(msg.get("startgu"), "UTF-8"));
                Vars.callDto.setStartdong(URLDecoder.decode(msg.get("startdong"), "UTF-8"));
                Vars.callDto.setStartdetail(URLDecoder.decode(msg.get("startdetail"), "UTF-8"));
                Vars.callDto.setMemo(URLDecoder.decode(msg.get("dmemo"), "UTF-8"));
                Vars.callDto.setEnddetail(URLDecoder.decode(msg.get("enddetail"), "UTF-8"));

                str = URLDecoder.decode(msg.get("x"), "UTF-8");
                double d = Double.parseDouble(str);
                Vars.callDto.setSdx(d);
                // Degrees are scaled by 3,600,000 to integer thousandths of an arc-second, with
                // +0.5 rounding positive values to the nearest unit: 37.4563 becomes 134,842,680.
                Vars.callDto.setSnx((int) (d * 3600.0 * 1000.0 + 0.5));

                str = URLDecoder.decode(msg.get("y"), "UTF-8");
                d = Double.parseDouble(str);
                Vars.callDto.setSdy(d);
                Vars.callDto.setSny((int) (d * 3600.0 * 1000.0 + 0.5));

                // Without the core service no popup can show, so the call does not count as open.
                if (Vars.coreHandler != null) {
                    // isCall is set just before message 21 is posted, so another offer arriving
                    // meanwhile is dropped by the guard above.
                    Vars.isCall = true;
                    Vars.coreHandler.obtainMessage(21, 1, 0).sendToTarget();
                }
            } else if (code.equals("cancel")) {

                str = URLDecoder.decode(msg.get("id"), "UTF-8");
                // Vars.tmpInt keeps this id after the branch ends; the force branch later compares
                // the same global with the current year-month.
                Vars.tmpInt = Integer.parseInt(str);

                str = URLDecoder.decode(msg.get("cid"), "UTF-8");
                // Only a cancel whose cid matches the current call closes the dialog and posts
                // message 92; any other cid only updates tmpInt.
                if (Vars.callDto.getCid().equals(str)) {
                    ((MainFuncs) Vars.mContext).closeDialog();
                    // Start detail and start name are joined with a space and trimmed, so an empty
                    // name leaves no trailing space.
                    Vars.msg = "수행 중인 [" + ((Vars.callDto.getStartdetail() + " " + Vars.callDto.getStartname()).trim()) + "] 콜이 취소되었습니다.";
                    Vars.coreHandler.obtainMessage(92, 1, 0).sendToTarget();

                }

            } else if (code.equals("force")) {

                // A forced assignment overrides any open offer, so isCall is cleared before
                // callDto is rebuilt.
                if (Vars.isCall) {
                    Vars.isCall = false;
                }


                Vars.callDto.clear();
                Vars.callDto.setId(Integer.parseInt(URLDecoder.decode(msg.get("id"), "UTF-8")));
                // Both cid and gid come from the "gid" key: cid as text and gid as a number.
                Vars.callDto.setCid(URLDecoder.decode(msg.get("gid"), "UTF-8"));
                Vars.callDto.setGid(Integer.parseInt(URLDecoder.decode(msg.get("gid"), "UTF-8")));

                str = URLDecoder.decode(msg.get("isapp"), "UTF-8");
                if (str.equals("0")) {
                    Vars.callDto.setApp(false);
                }else Vars.callDto.setApp(true);

                Vars.callDto.setStartgu(URLDecoder.decode(msg.get("startgu"), "UTF-8"));
                Vars.callDto.setStartdong(URLDecoder.decode(msg.get("startdong"), "UTF-8"));
                Vars.callDto.setStartdetail(URLDecoder.decode(msg.get("startdetail"), "UTF-8"));

                str = URLDecoder.decode(msg.get("sdx"), "UTF-8");
                double d = Double.parseDouble(str);
                Vars.callDto.setSdx(d);
                Vars.callDto.setSnx((int) (d * 3600.0 * 1000.0 + 0.5));

                str = URLDecoder.decode(msg.get("sdy"), "UTF-8");
                d = Double.parseDouble(str);
                Vars.callDto.setSdy(d);
                Vars.callDto.setSny((int) (d * 3600.0 * 1000.0 + 0.5));

                Vars.callDto.setEndgu(URLDecoder.decode(msg.get("endgu"), "UTF-8"));
                Vars.callDto.setEnddong(URLDecoder.decode(msg.get("enddong"), "UTF-8"));
                Vars.callDto.setEnddetail(URLDecoder.decode(msg.get("enddetail"), "UTF-8"));

                str = URLDecoder.decode(msg.get("enx"), "UTF-8");
                int i = Integer.parseInt(str);
                Vars.callDto.setEnx(i);

                str = URLDecoder.decode(msg.get("eny"), "UTF-8");
                i = Integer.parseInt(str);
                Vars.callDto.setEny(i);

                // End coordinates arrive already scaled as integers, so here they are divided
                // back: 455,400,000 becomes 126.5 degrees.
                Vars.callDto.setEdx(0.0 + (double)Vars.callDto.getEnx() / 3600.0 / 1000.0 );
                Vars.callDto.setEdy(0.0 + (double)Vars.callDto.getEny() / 3600.0 / 1000.0 );

                // A number starting with 01 is preferred, phonenum1 first and then phonenum2. If
                // neither starts with 01, an empty phonenum1 falls back to phonenum2; otherwise
                // phonenum1 is kept. For example, phonenum1 "02..." with phonenum2 "010..." picks
                // phonenum2.
                str = URLDecoder.decode(msg.get("phonenum1"), "UTF-8");
                if(str.startsWith("01")){
                    Vars.callDto.setCpnum(str);
                }
                else{
                    String str2 = URLDecoder.decode(msg.get("phonenum2"), "UTF-8");
                    if(str2.startsWith("01")){
                        Vars.callDto.setCpnum(str2);
                    }
                    else if(str.equals("")){
                        Vars.callDto.setCpnum(str2);
                    }
                    else{
                        //일반번호일 경우 띄어주는데 있어서 큰 무리가 없음. 해서 1,2 선택하지 않고 대표번호를 넣어줌.
                        Vars.callDto.setCpnum(str);
                    }
                }

                Vars.callDto.setMemo(URLDecoder.decode(msg.get("dmemo"), "UTF-8"));
                Vars.callDto.setRes((byte)1);
                Vars.callDto.setArriveMin((byte)-1);
                // Epoch seconds rounded to the nearest second: 1,000,600 ms gives 1000.6, which
                // becomes 1001.
                Vars.callDto.setSetdate((int) (((double) System.currentTimeMillis()) / 1000 + 0.5));

                DriverDto.workState = 2;    //고객콜 진행중 상태
                Calendar calendar = Calendar.getInstance();
                // 오늘 날짜에 해당하는 년을 가져옵니다.
                int year = calendar.get(Calendar.YEAR);
                // 오늘 날짜에 해당하는 월을 가져옵니다.
                int month = calendar.get(Calendar.MONTH);
                // Calendar.MONTH counts from zero, hence month+1. The result is the four-digit
                // year followed by a two-digit month, so January formats as 01.
                int ym = Integer.parseInt(String.format("%04d%02d", year, month+1));

                // The counter is bumped only when Vars.tmpInt is 0 or equals the current
                // year-month.
                if (Vars.tmpInt == 0 || Vars.tmpInt == ym) {
                    // Requires callFruitList to be non-empty: element 1 of its last row is
                    // incremented.
                    Vars.callFruitList.get(Vars.callFruitList.size() -1)[1]++;
                }
                // The newest call goes to index 0, which is why callDetailPos is set to 0 for the
                // detail screen.
                Vars.callTodayList.add(0, new CallDto(Vars.callDto));
                Vars.callDetailFrom = 1;
                Vars.callDetailPos = 0;
                // 콜 상세화면으로 보내주면 된다.
                ((MainFuncs) Vars.mContext).changeFragment((byte) 25);
                new PlaySoundHandler((byte) 11, false).start();
                Vars.coreHandler.obtainMessage(26, 0, 0).sendToTarget();
            } else if (code.equals("noti")) {
                NotiDto notiDto = new NotiDto();

                notiDto.setId(Integer.parseInt(URLDecoder.decode(msg.get("id"), "UTF-8")));
                notiDto.setSid(Integer.parseInt(URLDecoder.decode(msg.get("sid"), "UTF-8")));
                notiDto.setTitle(URLDecoder.decode(msg.get("title"), "UTF-8"));
                notiDto.setConts(URLDecoder.decode(msg.get("contents"), "UTF-8"));
                notiDto.setRegdate(Integer.parseInt(URLDecoder.decode(msg.get("regdate"), "UTF-8")));
                notiDto.setNtype(Byte.parseByte(URLDecoder.decode(msg.get("ntype"), "UTF-8")));
                notiDto.setResult((byte) 0);
                //reg notice..
                Vars.notiList.add(0, notiDto);

                new InitiateTreater(this).treat();

                if (Vars.coreHandler == null) {
                    // CoreLife stops the service from being started twice when several notices
                    // arrive before coreHandler is set.
                    if (!Vars.CoreLife) {
                        startService(new Intent(this, com.calvavia.driver.incheon.svc.CoreService.class));
                        Vars.CoreLife = true;
                    }

                    //start service가 완료되었을때를 검출할 수 없으므로, 여기서는 약간의 지연만 거쳐준다.
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {

                    }
                }

                Vars.coreHandler.obtainMessage(40, 1, 0).sendToTarget();
                new PlaySoundHandler(this, (byte) 5, false).start();

            } else if (code.equals("talk")) {
                String tstr = URLDecoder.decode(msg.get("msg"), "UTF-8");
                Log.e("FCM", "TALK STR :: " + tstr);
                // Each talk entry is {1, HH:mm in 24-hour time, text}; a message at 9:05 gets
                // "09:05".
                Object[] os = new Object[3];
                os[0] = 1;

                Calendar cal = Calendar.getInstance();

                os[1] = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                os[2] = tstr;
                Vars.msgList.add(os);
                ((MainFuncs) Vars.mContext).showTalk();
            } else if (code.equals("makecall")) {
                String pnum = URLDecoder.decode(msg.get("pnum"), "UTF-8");
                String uriNum = "";
                // A number without a leading 0 gets one added in front, so "2xxxx" dials
                // "tel:02xxxx".
                if(pnum.startsWith("0")){
                    uriNum = "tel:"+pnum;
                }
                else uriNum = "tel:0"+pnum;

                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse(uriNum));
                // NEW_TASK is required because the activity is started from a service context, not
                // from an activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Without the CALL_PHONE permission the request is only logged; nothing asks the
                // user for the permission here.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("FCM", "makecall :: "+pnum+" //전화걸기 권한이 없습니다.");
                }
                else {
                    startActivity(it);
                }
            }

        }catch(Exception ex){
            Log.e("FCM","code = "+code+" // "+Log.getStackTraceString(ex));
        }
    }
}
