package com.calvavia.driver.incheon.util;

import com.calvavia.driver.incheon.R;

public class Finals {
    /** The app's folder on the FTP server. */
    public static final String APK_NAME = "driver_incheon";
    public static final String CENTERNAME = "인천콜센터";
    public static final String NOTICHANNELID = "driver_incheon_channel";

    /** Played as soundArray[sid - 1]. */
    public static final int[] soundArray = {
            R.raw.click, R.raw.alarm, R.raw.click, R.raw.alarm, R.raw.notice, R.raw.offer,
            R.raw.click, R.raw.click, R.raw.offer, R.raw.alarm, R.raw.result};

    /** Indexed by a call's res. */
    public static final String[] CALLSTATES = {"오더취소", "배차완료", "운행중", "운행완료", "오더취소"};

    public static final String[] DAYS = {"일", "월", "화", "수", "목", "금", "토"};
}
