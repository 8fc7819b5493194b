/*
 * Callers cast Vars.mContext to this interface, as Waits does for closeDialog and changeFragment.
 */
package com.calvavia.driver.incheon.util;

/**
 * What every part asks of the main activity through Vars.mContext.
 */
public interface MainFuncs {
    /**
     * Waits passes 84 and 25 here; the tests show 25 opening CallDetails.
     */
    void changeFragment(byte code);

    void refreshData(byte code);

    void closeDialog();

    void showMsg(boolean timer, String title, String contents);

    void showTalk();

    void showCancel();

    void showCancelConfirm();

    void showTimer();

    void showClose();

    void setTimerCheck(boolean timerCheck);

    void timer();

    void makeCall(byte what, byte pos);

    void routeMap(byte code, byte pos);

    void callReject(String title, String contents);

    void setBright();

    byte getCurrFragment();

    void quit(byte query);

    void destroy();

    void updateCheck(int what);

    void waitAreaChanged(int tabPos, byte pos);
}
