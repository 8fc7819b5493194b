/*
 * Runs on its own thread to report an arrival estimate for dispatch id ids and, in one case, to
 * send the customer a multimedia message. For code 0 or 2, run builds a 14-byte packet and appends
 * it to Vars.sendList, where ServerSender later writes it to the server stream. sendMMS is called
 * only for code 0, a non-empty DriverDto.iBuf and arriveMin above zero. It assembles an image part
 * and a text part, encodes them and posts them to Vars.mmsUrl. Exceptions thrown on that path are
 * caught in run and printed.
 */
package com.calvavia.driver.incheon.net;

import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.mms.MMContent;
import com.calvavia.driver.incheon.mms.MMEncoder;
import com.calvavia.driver.incheon.mms.MMMessage;
import com.calvavia.driver.incheon.mms.MMResponse;
import com.calvavia.driver.incheon.mms.MMSender;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.Vars;

import java.util.Date;
import java.util.Locale;

public class SMSSender extends Thread {

    private byte code = 0;
    /**
     * Minutes until arrival, -1 by default; only values above zero lead to an MMS. Being a byte,
     * it holds -128 to 127 and is copied raw into packet byte 12.
     */
    private byte arriveMin = -1;
    private int ids = 0;
    private String toNum = "";
    private String arriveMinStr = "";

    public SMSSender(byte code, int ids, String toNum, byte arriveMin) {
        this.code = code;
        this.ids = ids;
        this.toNum = toNum;
        this.arriveMin = arriveMin;
    }

    @Override
    public void run() {
        if(code == 0 || code == 2) {
            // Layout: byte 2 holds the total length (14) and byte 3 is the byte ServerSender
            // inspects. Funcs.setInt fills from offset 4 with DriverDto.pnum and from offset 8
            // with ids. Byte 12 carries arriveMin and byte 13 the closing value.
            byte[] bData = new byte[14];
            bData[0] = 2;
            bData[1] = 0;
            bData[2] = (byte)bData.length;
            bData[3] = 33;
            bData[4] = 0x00;
            bData[5] = 0x00;
            bData[6] = 0x00;
            bData[7] = 0x00;
            bData[8] = 0x00;
            bData[9] = 0x00;
            bData[10] = 0x00;
            bData[11] = 0x00;
            bData[12] = 0x00;

            Funcs.setInt(bData, DriverDto.pnum, 4);
            Funcs.setInt(bData, ids, 8);

            // Overwrites the zero set above; for example, arriveMin 5 puts 0x05 here and the
            // default -1 puts 0xFF.
            bData[12] = arriveMin;
            bData[13] = 3;

            // Only queued here; the socket write happens when the ServerSender loop removes this
            // array from the front of the list.
            Vars.sendList.add(bData);
        }

        try {
            if (code == 0) {
                String sName = DriverDto.centerName;
                if (arriveMin > 0) {
                    arriveMinStr = "이 약 " + arriveMin + " 분 후 ";
                } else {
                    arriveMinStr = "이 곧 ";
                }

                if (DriverDto.iBuf != null && DriverDto.iBuf.length > 0) {
                    if(arriveMin > 0)
                        sendMMS();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private boolean sendMMS() {
        // Zero-pads ids to ten digits for the transaction id, so 42 becomes "0000000042".
        String transID = String.format(Locale.getDefault(), "%010d", ids);
        MMMessage msg = new MMMessage();
        msg.setVersion((byte)0x90);
        msg.setMessageType((byte)0x80);
        msg.setTransactionId(transID);
        msg.setDate(new Date(System.currentTimeMillis()));
        // The Funcs.onlyStr result is parsed as a long, which drops a leading zero: "01012345678"
        // becomes "+821012345678/TYPE=PLMN". A value that does not parse throws
        // NumberFormatException, which run catches.
        msg.setFrom("+82" + Long.parseLong(Funcs.onlyStr(DriverDto.phoneNum)) + "/TYPE=PLMN");
        // toNum goes through the same conversion, so it must be a string Long.parseLong accepts.
        msg.addToAddress("+82" + Long.parseLong(toNum) + "/TYPE=PLMN");
        msg.setDeliveryReport(false);
        msg.setReadReply(false);
        msg.setSenderVisibility((byte)0x81);
        msg.setMessageClass((byte)0x80);
        msg.setPriority((byte)0x80);
        msg.setContentType("application/vnd.wap.multipart.mixed");

        // The image part from DriverDto.iBuf is added first with id <0>, then the text part with
        // id <1>. run calls this only when iBuf is non-empty.
        MMContent cont1 = new MMContent();
        cont1.setContent(DriverDto.iBuf, 0, DriverDto.iBuf.length);
        cont1.setContentId("<0>");
        cont1.setType("image/jpeg");
        msg.addContent(cont1);

        MMContent cont0 = new MMContent();
        String sName = DriverDto.centerName;
        if (arriveMin > 0) {
            arriveMinStr = "이 약 " + arriveMin + " 분 후 ";
        } else {
            arriveMinStr = "이 곧 ";
        }
        String conts = "";

        // netCate 2 uses <br> breaks to match the text/html type set below; every other value uses
        // \r\r with plain text.
        if(DriverDto.netCate == 1) {
            conts = "배차된 " + DriverDto.carNum + " 차량" + arriveMinStr + "도착할 예정입니다.\r\r";
            conts += "저희 " + sName + " 콜택시를 이용해 주셔서 감사합니다.\r\r";
        } else if(DriverDto.netCate == 2) {
            conts = "배차된 " + DriverDto.carNum + " 차량" + arriveMinStr + "도착할 예정입니다.<br><br>";
            conts += "저희 " + sName + " 콜택시를 이용해 주셔서 감사합니다.<br><br>";
        } else {
            conts = "배차된 " + DriverDto.carNum + " 차량" + arriveMinStr + "도착할 예정입니다.\r\r";
            conts += "저희 " + sName + " 콜택시를 이용해 주셔서 감사합니다.\r\r";
        }

        Log.e("SMS", "conts = " + conts);

        byte[] ba0 = null;
        try {
            // KSC5601 encoding matches the euc-kr charset declared on the plain-text part.
            ba0 = conts.getBytes("KSC5601");
        } catch (Exception onc) {}
        cont0.setContent(ba0, 0, ba0.length);
        cont0.setContentId("<1>");
        if(DriverDto.netCate == 1) {
            cont0.setType("text/plain; charset=\"euc-kr\"");
        } else if(DriverDto.netCate == 2) {
            cont0.setType("text/html");
        } else {
            cont0.setType("text/plain; charset=\"euc-kr\"");
        }
        msg.addContent(cont0);

        MMEncoder encoder = new MMEncoder();
        int rspCode;
        try
        {
            encoder.setMessage(msg);
            encoder.encodeMessage();
            byte[]data = encoder.getMessage();

            MMSender sender = new MMSender();
            sender.setMMSCURL(Vars.mmsUrl);
            boolean httpMode = false;
            if(Vars.mmsProxy != null && Vars.mmsProxy.trim().length() > 0)
                httpMode = false;
            MMResponse resp = null;
            try
            {
                // A send exception is printed and leaves resp null, which makes the method return
                // false.
                resp = sender.send(data, httpMode, Vars.mmsProxy, Vars.mmsPort);
            } catch(Exception e){ e.printStackTrace(); }

            if(resp == null) return false;
            rspCode = resp.getResponseCode();

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // Only an HTTP 200 response code counts as success.
        if (rspCode == 200) return true; else return false;
    }
}
