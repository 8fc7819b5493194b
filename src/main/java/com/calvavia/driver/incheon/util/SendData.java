/*
 * Builds binary frames for the server and appends each one to Vars.sendList. Every frame has byte
 * 2 first, a short total length at offset 1, a type byte at offset 3 and an int id at offset 4. A
 * type-specific body starts at offset 8, and byte 3 ends the frame. Most builders allocate the
 * shared src buffer, fill the body and call setHeader. login and talk write the header themselves
 * because their id is not DriverDto.did.
 */
package com.calvavia.driver.incheon.util;

import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;

public class SendData {
    /**
     * Shared buffer that every builder allocates again before writing, because setHeader nulls it
     * after queuing.
     */
    private static byte[] src;

    /**
     * src must already be sized as 8 header bytes, the body and 1 trailer byte.
     */
    private static void setHeader(byte type) {
        src[0] = 2;
        Funcs.setShort(src, src.length, 1);
        src[3] = type;
        Funcs.setInt(src, DriverDto.did, 4);
        src[src.length - 1] = 3;
        Vars.sendList.add(src);
        src = null;
    }

    public static void login() {
        Vars.isLogin = false;
        try {
            while (Vars.fcmID == null) ;
            byte[] bytes = Vars.fcmID.getBytes("UTF-8");
            // The frame holds 8 header bytes, a two-byte version, the id bytes and the trailer, so
            // a 4-byte id gives a 15-byte frame with its trailer at 14.
            src = new byte[(11 + bytes.length)];
            Funcs.setShort(src, Vars.AppVersionCode, 8);
            System.arraycopy(bytes, 0, src, 10, bytes.length);
            src[0] = 2;
            Funcs.setShort(src, src.length, 1);
            src[3] = 11;
            Funcs.setInt(src, DriverDto.pnum, 4);
            src[src.length - 1] = 3;
            Vars.sendList.add(src);
        } catch (Exception e) {
            Log.e("SENDDATA", Log.getStackTraceString(e));
        }
    }

    public static void updateCarNum(String carNum) {
        byte[] bytes = null;
        try {
            bytes = carNum.getBytes("UTF-8");
        } catch (Exception e) {
        }
        if (bytes != null) {
            // The body is the car number from offset 8, and nothing is queued if encoding fails.
            src = new byte[(9 + bytes.length)];
            System.arraycopy(bytes, 0, src, 8, bytes.length);
            setHeader((byte) 55);
        }
    }

    public static void shortData(byte type) {
        if(type == 99){
            Log.e("SENDDATA","QUIT PROC MSG SENT~~~~~~~~~~~");
        }
        src = new byte[9];
        setHeader(type);
    }

    public static void middleData(byte type, int value) {
        // The value fills offsets 8 to 11, and the trailer sits at 12.
        src = new byte[13];
        Funcs.setInt(src, value, 8);
        setHeader(type);
    }

    public static void longData(byte type) {
        SendData.longData(type, (byte) 0);
    }

    public static void longData(byte type, byte res) {
        // Each branch sizes src for its type and puts a call gid or 0 at offsets 8 to 11; the
        // shared tail writes position data at 12 to 23.
        if (type == 24) {
            src = new byte[29];
            if (Vars.callTodayList.size() > 0 && Vars.callTodayList.get(0).getId() > 0 && (Vars.callTodayList.get(0).getRes() == 1 || Vars.callTodayList.get(0).getRes() == 2)) {
                Funcs.setInt(src, Vars.callTodayList.get(0).getGid(), 8);
            } else {
                Funcs.setInt(src, 0, 8);
            }
            Funcs.setShort(src, DriverDto.waitAreaID, 24);
            src[26] = DriverDto.workState;
            // Sent in whole thousands and truncated, so 3500 becomes 3.
            src[27] = (byte) (DriverDto.searchDist / 1000);
        } else if (type == 22 || type == 23) {
            src = new byte[30];
            Funcs.setInt(src, Vars.callDto.getGid(), 8);
            // Adding 0.5 before the cast rounds to the nearest int, so 12.6 becomes 13.
            Funcs.setInt(src, (int) (Vars.callDto.getDist(0) + 0.5d), 24);
            if (type == 22) {
                src[28] = DriverDto.workState;
            } else {
                // For type 23 the caller's res replaces workState, and callDto is cleared once it
                // has been read.
                src[28] = res;
                Vars.callDto.clear();
            }
        } else if (type == 94) {
            src = new byte[41];
            Funcs.setInt(src, Vars.callDto.getGid(), 8);
            Funcs.setInt(src, (int) (Vars.callDto.getDist(0) + 0.5d), 24);
            // Exactly 12 bytes of cid in the default charset fill offsets 28 to 39, so cid must
            // encode to at least 12 bytes.
            System.arraycopy(Vars.callDto.getCid().getBytes(), 0, src, 28, 12);
        } else if (type == 28) {
            src = new byte[25];
            // A first call with res 1 moves to res 2, and rundate is stamped in rounded Unix
            // seconds.
            if (Vars.callTodayList.size() > 0 && Vars.callTodayList.get(0).getId() > 0 && Vars.callTodayList.get(0).getRes() == 1) {
                Vars.callTodayList.get(0).setRes((byte) 2);
                Vars.callTodayList.get(0).setRundate((int) ((System.currentTimeMillis() / 1000.0d) + 0.5d));
                Funcs.setInt(src, Vars.callTodayList.get(0).getGid(), 8);
            } else {
                Funcs.setInt(src, 0, 8);
            }
            DriverDto.workState = 3;
            Vars.callDetailFrom = 1;
            Vars.callDetailPos = 0;
            if (res == 0) {
                ((MainFuncs) Vars.mContext).changeFragment((byte) 25);
            } else {
                ((MainFuncs) Vars.mContext).changeFragment((byte) 85);
            }
        } else if (type == 29) {
            src = new byte[25];
            // A first call with res 1 or 2 moves to res 3, with donedate stamped the same way.
            if (Vars.callTodayList.size() > 0 && Vars.callTodayList.get(0).getId() > 0 && (Vars.callTodayList.get(0).getRes() == 1 || Vars.callTodayList.get(0).getRes() == 2)) {
                Vars.callTodayList.get(0).setRes((byte) 3);
                Vars.callTodayList.get(0).setDonedate((int) ((System.currentTimeMillis() / 1000.0d) + 0.5d));
                Funcs.setInt(src, Vars.callTodayList.get(0).getGid(), 8);
            } else {
                Funcs.setInt(src, 0, 8);
            }
            // Fragment 85 is shown only when the driver was not already in state 1, which is set
            // next.
            if (DriverDto.workState != 1) {
                ((MainFuncs) Vars.mContext).changeFragment((byte) 85);
            }
            DriverDto.workState = 1;
            Vars.callDetailFrom = 1;
            Vars.callDetailPos = 0;
        }
        Funcs.setInt(src, DriverDto.nx, 12);
        Funcs.setInt(src, DriverDto.ny, 16);
        Funcs.setShort(src, DriverDto.angle, 20);
        Funcs.setShort(src, DriverDto.speed, 22);
        setHeader(type);
        // Only type 24 schedules message 3 three seconds later, and only when coreHandler exists.
        if (Vars.coreHandler != null && type == 24) {
            Vars.coreHandler.sendEmptyMessageDelayed(3, 3000);
        }
    }

    /**
     * The id field holds the running call's cpnum parsed as an int. A non-numeric cpnum throws.
     * If encoding fails, nothing is sent.
     */
    public static void talk(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            return;
        }
        // The header is written inline because the id is the running call's cpnum, and the frame
        // is 9 bytes plus the text.
        src = new byte[(9 + bytes.length)];
        src[0] = 2;
        Funcs.setShort(src, src.length, 1);
        src[3] = 41;
        Funcs.setInt(src, Integer.parseInt(Vars.callTodayList.get(0).getCpnum()), 4);
        System.arraycopy(bytes, 0, src, 8, bytes.length);
        src[src.length - 1] = 3;
        Vars.sendList.add(src);
    }

    public static void regWait(short code) {
        src = new byte[11];
        Funcs.setShort(src, code, 8);
        setHeader((byte) 38);
    }
}
