/*
 * Holds one call's record: status, counts, epoch-second timestamps, start and end grid and
 * coordinate values, fare and address strings. The record turns these into display text: a status
 * label, clock or calendar strings chosen by a numeric code, elapsed time, and distance from
 * DriverDto.nx and DriverDto.ny. copy and the copy constructor run clear first and then take each
 * listed field from another instance, so one object can be reused for a new call.
 */
package com.calvavia.driver.incheon.dto;

import com.calvavia.driver.incheon.util.Finals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; for the boolean isCall and
 * isApp fields the getters are isCall() and isApp(), which copy relies on.
 */
@Data
@NoArgsConstructor
public class CallDto {

    private boolean isCall = false;
    private boolean isApp = false;
    private boolean isCallNow = false;
    /**
     * Index into Finals.CALLSTATES; getDate and getElapseTime also branch on the values 1, 2 and
     * 3.
     */
    private byte res =0;
    private byte cnt =0;
    private byte arriveMin = 0;
    private byte payway = 0;
    private byte gidcnt = 0;
    private byte isforce = 0;
    private byte forcetype = 0;
    private short custusecnt = 0;
    private int id = 0;
    private int gid = 0;
    /**
     * regdate, setdate, rundate and donedate hold seconds since the epoch; every reader casts to
     * long before multiplying by 1000, since an int product would overflow.
     */
    private int regdate = 0;
    private int setdate = 0;
    private int rundate = 0;
    private int donedate = 0;
    private int snx = 0;
    private int sny = 0;
    private int enx = 0;
    private int eny = 0;
    private int fare = 0;
    private double sdx=0;
    private double sdy=0;
    private double edx=0;
    private double edy=0;
    private String cid = "";
    private String cpnum = "";
    private String memo = "";
    private String safenum = "";
    private String realdist = "";
    private String realtime = "";
    private String realpay = "";
    private String startgu = "";
    private String startdong = "";
    private String startdetail = "";
    private String startname = "";
    private String endgu = "";
    private String enddong = "";
    private String enddetail = "";
    private String endname = "";

    /**
     * Starts from field defaults, so isCallNow and the real* strings, which copy does not take,
     * stay false and empty.
     */
    public CallDto(CallDto callDto){
        copy(callDto);
    }

    public String getResStr() {
        // res must be a valid index into CALLSTATES, otherwise an ArrayIndexOutOfBoundsException
        // is thrown; a negative byte fails too.
        return Finals.CALLSTATES[res];
    }

    public String getDateStr(byte appid, String type){
        Calendar calendar = Calendar.getInstance();
        // appid 29, 28 and 26 pick donedate, rundate and setdate; any other value falls back to
        // regdate.
        if(appid==29) {
            calendar.setTimeInMillis(((long)donedate)*1000);
        }else if(appid==28) {
            calendar.setTimeInMillis(((long)rundate)*1000);
        }else if(appid==26) {
            calendar.setTimeInMillis(((long)setdate)*1000);
        }else{
            calendar.setTimeInMillis(((long)regdate)*1000);
        }
        // A null type throws NullPointerException; any type other than the three named formats
        // reaches the full-date return.
        if(type.equals("hm")) return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        else if(type.equals("hmk")) return String.format("%02d시 %02d분", calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        else if(type.equals("Mdhm")) return String.format("%02d.%02d %02d:%02d", calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives an index of 0 to 6 into
        // Finals.DAYS.
        return String.format("%d년 %d월 %d일 %s요일", calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),Finals.DAYS[calendar.get(Calendar.DAY_OF_WEEK)-1]);
    }

    /**
     * Does not reset isCallNow, realdist, realtime or realpay.
     */
    public void clear(){
        isCall = false;
        isApp = false;
        res = 0;
        cnt = 0;
        isforce = 0;
        forcetype = 0;
        arriveMin = 0;
        payway = 0;
        gidcnt = 0;
        custusecnt = 0;
        id = 0;
        gid = 0;
        regdate = 0;
        setdate = 0;
        rundate = 0;
        donedate = 0;
        snx = 0;
        sny = 0;
        enx = 0;
        eny = 0;
        fare = 0;
        sdx = 0;
        sdy = 0;
        edx = 0;
        edy = 0;
        cid = "";
        cpnum = "";
        memo = "";
        safenum = "";
        startgu = "";
        startdong = "";
        startdetail = "";
        startname = "";
        endgu = "";
        enddong = "";
        enddetail = "";
        endname = "";
    }

    // distance between the driver's grid position and the start point
    public String getDist() {
        try {
            // Each grid step is scaled by 25 on x and 31 on y, then divided by 1000.
            double posx = (snx - DriverDto.nx) * 25. / 1000.;
            double posy = (sny - DriverDto.ny) * 31. / 1000.;
            double distance = Math.sqrt(Math.pow(posx,2) + Math.pow(posy,2));
            // Adding 0.05 before the one-decimal format rounds up: posx 1230 and posy 0 give 1.23
            // + 0.05 = 1.28, shown as " 1.3 ".
            return String.format(" %.1f ",distance/1000.+0.05);
        }catch (Exception ex){
            return "0";
        }
    }

    public double getDist(int divider) {
        try {
            double posx = (snx - DriverDto.nx) * 25. / 1000.;
            double posy = (sny - DriverDto.ny) * 31. / 1000.;
            double distance = Math.sqrt(Math.pow(posx,2) + Math.pow(posy,2));
            // Returns the raw distance without the division by 1000 used in getDist(), so the
            // inputs above give 1230.0; divider does not enter the result.
            return distance;
        }catch (Exception ex){
            return 0.0d;
        }
    }

    public String getDate(byte datetype){
        String date = "";
        try {
            // Codes 0 to 3 produce HH:mm and 10 to 13 produce yyyy.MM.dd HH:mm for regdate,
            // setdate, rundate and donedate; any other code returns an empty string.
            if(datetype==0) {
                date = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(((long) regdate) * 1000));
            }else if(datetype==1) {
                date = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(((long) setdate) * 1000));
            }else if(datetype==2) {
                // rundate is shown only once res is 2 or 3, and donedate only when res is 3;
                // otherwise the result stays empty.
                if(res==2 || res==3)
                    date = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(((long) rundate) * 1000));
            }else if(datetype==3) {
                if(res==3)
                    date = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(((long) donedate) * 1000));
            }else if(datetype==10){
                date = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(((long) regdate) * 1000));
            }else if(datetype==11){
                date = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(((long) setdate) * 1000));
            }else if(datetype==12){
                if(res==2 || res==3)
                    date = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(((long) rundate) * 1000));
            }else if(datetype==13) {
                if(res==3)
                    date = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(((long) donedate) * 1000));
            }
        }catch (Exception e){
            // Any exception returns the full placeholder, even for the short HH:mm codes.
            date = "0000.00.00 00:00";
        }
        return date;
    }

    // elapsed time since setdate as mm:ss, capped at 99:59
    public String getElapseTime(){
        float elapseTime = 0;
        if(res==1) {
            // While res is 1 the clock is measured live against now; long division by 1000 drops
            // the milliseconds before the float conversion.
            elapseTime = (System.currentTimeMillis()-setdate*1000L)/1000L;
        }else {
            // In every other state the span is fixed at rundate minus setdate.
            elapseTime = (float) (rundate-setdate);
        }
        // Minutes are rounded and seconds are the remainder: 125 seconds gives (int)(2.08 + 0.5) =
        // 2 and 5, so the result is "02:05".
        int minute = (int)(elapseTime/60.0f+0.5);
        byte second = (byte)(elapseTime%60.0f);
        if(minute>99){
            minute = 99;
            second = 59;
        }
        return String.format("%02d:%02d",minute, second);
    }

    public void copy(CallDto call){
        // Runs clear first so the object is reset before the incoming values are applied; a null
        // call throws NullPointerException.
        clear();
        isCall = call.isCall();
        isApp = call.isApp();
        res = call.getRes();
        cnt = call.getCnt();
        arriveMin = call.getArriveMin();
        payway = call.getPayway();
        gidcnt = call.getGidcnt();
        custusecnt = call.getCustusecnt();
        id = call.getId();
        gid = call.getGid();
        regdate = call.getRegdate();
        setdate = call.getSetdate();
        rundate = call.getRundate();
        donedate = call.getDonedate();
        snx = call.getSnx();
        sny = call.getSny();
        enx = call.getEnx();
        eny = call.getEny();
        fare = call.getFare();
        sdx = call.getSdx();
        sdy = call.getSdy();
        edx = call.getEdx();
        edy = call.getEdy();
        // Strings are assigned by reference, so both objects point at the same String instances.
        cid = call.getCid();
        cpnum = call.getCpnum();
        memo = call.getMemo();
        safenum = call.getSafenum();
        startgu = call.getStartgu();
        startdong = call.getStartdong();
        startdetail = call.getStartdetail();
        startname = call.getStartname();
        endgu = call.getEndgu();
        enddong = call.getEnddong();
        enddetail = call.getEnddetail();
        endname = call.getEndname();
    }

}
