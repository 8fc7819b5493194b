/*
 * Holds static state shared across the app: the context and handlers, screen metrics, connection
 * and login flags, audio, fonts, frame queues and call lists. SendData reads driver and call data
 * here and appends its frames to sendList. The collections are wrapped with
 * Collections.synchronized*, which locks single calls only; iterating them needs a lock on the
 * collection itself.
 */
package com.calvavia.driver.incheon.util;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.LinearLayout;

import com.calvavia.driver.incheon.dto.AreaDto;
import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.NotiDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vars {
    /**
     * SendData casts this to MainFuncs to switch fragments for frame types 28 and 29, so it must
     * be a MainFuncs instance when those frames are sent.
     */
    public static Context mContext = null;
    /**
     * Receives message 3 three seconds after each type 24 frame; it is skipped while null.
     */
    public static Handler coreHandler = null;

    public static PowerManager pm = null;
    public static PowerManager.WakeLock wakeLock = null;

    public static short dpi;
    public static float dens;
    public static short sWidth;
    public static short sHeight;
    public static short lHeight;
    public static byte screenMode = 1; //0-big,1-mid,2-small
    public static int paramX = 1;
    public static int paramY = 1;
    public static boolean isConn = false;
    public static boolean isNet = false;
    public static boolean CoreLife = false;
    public static boolean isClose = false;
    public static byte rSec = 0;
    public static byte nSec = 0;
    public static short uCnt = 0;

    public static String AppVersionName = "";
    /**
     * Written as a short at offset 8 of the login frame.
     */
    public static short AppVersionCode = 0;

    /**
     * SendData.login spins while this is null, then sends its UTF-8 bytes.
     */
    public static String fcmID = "";
    public static String mmsUrl = "";
    public static String mmsProxy = "";
    public static int mmsPort = 0;
    public static int tmpInt = 0;
    public static String loca = "";
    public static int callHistoryDate = 0;//isStart=D일때 callhistoryDate = 0:당일,1:전날
    public static boolean isStart = false;//D가(t) 됬는지 유무
    public static boolean isLogin = false;//logincheck
    public static boolean isCall = false;
    public static String msg = "";
    /**
     * SendData reads gid, distance and cid from this object, and clears it after a type 23
     * frame.
     */
    public static CallDto callDto = new CallDto();
    public static byte callDetailFrom = 0;
    public static byte callDetailPos = 0;
    public static byte callHistoryFrom = 0;
    public static Handler callBriefHandler = null;
    public static boolean callFromApp = false;//콜이 콜 리턴으로 인하여 accept 했는가
    public static boolean callFromOffHook = false;//콜이 콜 리턴으로 인하여 전화가 왔는가

    public static AudioManager am = null;
    public static MediaPlayer mediaPlayer = null;
    public static int Vol = 10;
    public static float iVol = 10.0f;

    public static String fDir = "";

    public static Typeface fontNormal = null;
    public static Typeface fontBold = null;
    public static LinearLayout.LayoutParams topParam = null;

    /**
     * Each element is one complete frame built by SendData, with start byte, length, type, id,
     * body and trailer, appended in call order.
     */
    public static List<byte[]> sendList = Collections.synchronizedList(new ArrayList<byte[]>());
    public static List<byte[]> receiveList = Collections.synchronizedList(new ArrayList<byte[]>());

    public static List<short[]> waitList = Collections.synchronizedList(new ArrayList<short[]>());
    public static Map<Short, String> areaDataInfo = Collections.synchronizedMap(new HashMap<Short, String>());
    public static Map<Short, List<AreaDto>> areaDataList = Collections.synchronizedMap(new HashMap<Short, List<AreaDto>>());
    public static List<Integer[]> callFruitList = Collections.synchronizedList(new ArrayList<Integer[]>());
    public static List<NotiDto> notiList = Collections.synchronizedList(new ArrayList<NotiDto>());
    public static List<CallDto> callHistoryList = Collections.synchronizedList(new ArrayList<CallDto>());
    /**
     * SendData treats element 0 as the running call, moving its res from 1 to 2 on type 28 and to
     * 3 on type 29, and parses its cpnum as the talk id.
     */
    public static List<CallDto> callTodayList = Collections.synchronizedList(new ArrayList<CallDto>());
    /**
     * Unlike the other lists this starts null and is not wrapped.
     */
    public static List<CallDto> callTmpList = null;
    public static List<CallDto> callNowList = Collections.synchronizedList(new ArrayList<CallDto>());
    public static String[] carList = null;
    public static List<Object[]> msgList = Collections.synchronizedList(new ArrayList<Object[]>());
}
