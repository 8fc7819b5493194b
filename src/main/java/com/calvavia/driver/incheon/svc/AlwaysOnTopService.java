/*
 * Shows an incoming-call brief as a floating overlay window and handles the driver's accept or
 * reject within a countdown. onCreate adds the inflated popup to the WindowManager, registers
 * Vars.callBriefHandler and calls init. init binds the views and calls setData, which fills them
 * from Vars.callDto, starts the animation and sounds, and schedules TimerJob every second.
 * TimerJob counts callSec toward DriverDto.waitSec on the Timer thread, posts screen updates
 * through handler and sends an automatic reject at the limit. The buttons, the timer and message
 * 98 all end in close, which stops the countdown, sound and speech and posts message 21 to
 * Vars.coreHandler.
 */
package com.calvavia.driver.incheon.svc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.ICommon;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.util.Timer;
import java.util.TimerTask;

public class AlwaysOnTopService extends Service {

    /**
     * Set once the driver acts or the countdown expires; TimerJob checks it each tick and cancels
     * itself when it is true.
     */
    private boolean acceptPressed = false;
    /**
     * Seconds elapsed since setData; the screen shows DriverDto.waitSec minus this value.
     */
    private byte callSec = 0;
    private TextToSpeech tts = null;
    /**
     * Created with the service on the main thread, so runnables posted by refrashSec touch the
     * views on that thread rather than on the Timer thread.
     */
    private final Handler handler = new Handler();

    // App을 다른 Window에 위에 틀어줌
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View mPopupView;

    // 화면
    private ImageView iv01 = null;
    private TextView t00 = null;
    private TextView t01 = null;
    private TextView t02 = null;
    private TextView t03 = null;
    private TextView t04 = null;
    private TextView t05 = null;
    private TextView t06 = null;
    private TextView t11 = null;
    private TextView t12 = null;

    private AnimationDrawable ani = null;
    private Timer timer = null;
    /**
     * Current call sound thread; it is cast to ICommon wherever it is stopped.
     */
    private Thread playThread = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // TYPE_PHONE is used on older releases; from API 26 overlay windows require
        // TYPE_APPLICATION_OVERLAY.
        int wind = WindowManager.LayoutParams.TYPE_PHONE;
        if(Build.VERSION.SDK_INT >= 26) wind = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // 화면 방향에 따른 레이아웃
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPopupView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.callbrief, null);
        } else {
            mPopupView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.callbrief_land, null);
        }

        // Not focusable and not touch-modal, so touches outside the popup reach the windows behind
        // it; the lock-screen flags let it show over the keyguard and wake the screen.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, wind,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);

        mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Added here and removed only in onDestroy.
        mWindowManager.addView(mPopupView, mParams);

        if(Vars.wakeLock != null) {
            if(Vars.pm == null) Vars.pm = (PowerManager)getApplication().getSystemService(Context.POWER_SERVICE);
            Vars.wakeLock = Vars.pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    this.getClass().getSimpleName());
            // The timeout lets the wake lock release itself after 3000 ms.
            Vars.wakeLock.acquire(3000);
        }

        // Lets other components send message 98 to close the popup; close sets it back to null.
        Vars.callBriefHandler = new Handler(new HandlerCallback());

        init();
    }

    private void init() {

        t01 = (TextView)mPopupView.findViewById(R.id.cbT01);
        t02 = (TextView)mPopupView.findViewById(R.id.cbT02);
        t03 = (TextView)mPopupView.findViewById(R.id.cbT03);
        t04 = (TextView)mPopupView.findViewById(R.id.cbT04);
        t05 = (TextView)mPopupView.findViewById(R.id.cbT05);
        t06 = (TextView)mPopupView.findViewById(R.id.cbT06);
        t11 = (TextView)mPopupView.findViewById(R.id.cbT11);
        t12 = (TextView)mPopupView.findViewById(R.id.cbT12);
        iv01 = (ImageView)mPopupView.findViewById(R.id.cbIV01);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        ani = (AnimationDrawable)iv01.getDrawable();

        t01.setTypeface(Vars.fontNormal);
        t02.setTypeface(Vars.fontNormal);
        t03.setTypeface(Vars.fontNormal);
        t04.setTypeface(Vars.fontNormal);
        t05.setTypeface(Vars.fontNormal);
        t06.setTypeface(Vars.fontNormal);

        t11.setTypeface(Vars.fontBold);
        t12.setTypeface(Vars.fontBold);

        setData();
    }

    private void setData() {
        acceptPressed = false;

        try {
            // Sound 6 starts at once; sound 9 is started at the end of this method, and its thread
            // is the one left in playThread.
            playThread = new PlaySoundHandler((byte) 6, false);
            playThread.start();
        } catch(Exception e) { Log.e("CALLBRIEF", Log.getStackTraceString(e)); }

        // 화면 클릭하여 종료
        t11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This label is the one the t12 accept listener sets, so after acceptance this
                // button only sets DriverDto.workState to 1 and stops the service.
                if(t11.getText().toString().equals("닫 기")) {
                    DriverDto.workState = 1;
                    close(1);
                    return;
                }

                // Stops the call sound and the countdown before the label is checked. If any of
                // this throws, close(1) runs and the label check below still follows.
                try {
                    PlaySoundHandler ph = new PlaySoundHandler((byte) 1, false);
                    ph.start();

                    // 콜 사운드 종료
                    if(playThread != null) {
                        ((ICommon)playThread).stops();
                        playThread = null;
                    }

                    acceptPressed = true;
                    if(ani.isRunning()) ani.stop();
                    if(timer != null)
                        timer.cancel();
                    timer = null;
                } catch(Exception e) {
                    close(1);
                }

                // Compared against the button's current label. The reject label sends
                // SendData.longData(23, 1) and closes without stopping the service, which clears
                // Vars.callDto. Any other label sets workState 1 and stops the service.
                if(t11.getText().toString().equals("거 절")) {           // 거절함

                    try { SendData.longData((byte) 23, (byte) 1); }
                    catch(Exception ie) {}
                    close(0);
                } else {        // 수신
                    DriverDto.workState = 1;
                    close(1);
                }
            }
        });

        // 수락 버튼
        t12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 22 to accept, then relabels t11 so that its next press takes the close
                // branch.
                SendData.longData((byte) 22, (byte) 0);// 콜 수락
                t11.setText("닫 기");
                PlaySoundHandler ph = new PlaySoundHandler((byte) 1, false);
                ph.start();

                // 콜 사운드 종료
                if(playThread != null) {
                    ((ICommon)playThread).stops();
                    playThread = null;
                }

                // Set before the timer is cancelled, so any later tick returns early instead of
                // auto-rejecting.
                acceptPressed = true;
                ani.stop();
                if(timer != null) timer.cancel();
                timer = null;

                if(tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }
            }
        });

        // 시간 재설정
        callSec = 0;
        ani.start();

        // An exception from these lookups is only logged, and it skips the timer setup at the end
        // of this block.
        try {
            t01.setText("여기서 " + Vars.callDto.getRealdist());
            if(Vars.callDto.isApp()) {
                t02.setText(Html.fromHtml("<font color=\"#FF0000\">[앱콜]</font>" + "\r\n" + Vars.callDto.getStartname().trim()));
            } else {
                t02.setText(Vars.callDto.getStartname().trim());
            }
            t03.setText((Vars.callDto.getStartgu() + " " + Vars.callDto.getStartdong()).trim() + " " + Vars.callDto.getStartdetail());
            // With no end dong, detail or name, t04 gets the no-destination text. With only a
            // dong, t04 shows it. With a detail but no name, t04 shows the detail and t05 the gu
            // and dong. Any case with a name shows the name over the gu and dong.
            if(Vars.callDto.getEnddong().equals("") && Vars.callDto.getEnddetail().equals("") && Vars.callDto.getEndname().equals("")) {
                t04.setText("목적지 없음");
                t05.setText("");
            } else if(Vars.callDto.getEnddetail().equals("") && Vars.callDto.getEndname().equals("")){
                t04.setText(Vars.callDto.getEnddong().trim());
                t05.setText("");
            } else if(!Vars.callDto.getEnddetail().equals("") && Vars.callDto.getEndname().equals("")) {
                t04.setText(Vars.callDto.getEnddetail().trim());
                t05.setText((Vars.callDto.getEndgu() + " " + Vars.callDto.getEnddong()).trim());
            } else {
                t04.setText(Vars.callDto.getEndname().trim());
                t05.setText((Vars.callDto.getEndgu() + " " + Vars.callDto.getEnddong()).trim());
            }
            // The first value shown equals DriverDto.waitSec, since callSec was just reset to 0.
            t06.setText("" + (DriverDto.waitSec - callSec));
            if(timer != null) timer.cancel();
            // Any earlier Timer is cancelled first so that only one TimerJob ticks; the new one
            // first fires after 1000 ms and then every 1000 ms.
            timer = new Timer();
            // timer의 스케줄링 : 1초후 시작 1초에 한번씩
            timer.schedule(new TimerJob(), 1000, 1000);
        } catch(Exception ek) {
            Log.e("CALLBRIEF", Log.getStackTraceString(ek));
        }

        try {
            playThread = new PlaySoundHandler((byte) 9, false);
            playThread.start();
        } catch(Exception e) { Log.e("CALLBRIEF", Log.getStackTraceString(e)); }
    }

    /**
     * A stopService of 1 stops this service, whose onDestroy removes the overlay; 0 keeps the
     * service running but clears Vars.callDto. Both paths reset Vars.isCall and post message 21.
     */
    private void close(int stopService) {
        if(stopService == 1)
            stopService(new Intent(Vars.mContext, AlwaysOnTopService.class));

        // Cleared so that message 98 can no longer reach this instance.
        Vars.callBriefHandler = null;

        if(timer != null) timer.cancel();
        timer = null;

        ani.stop();

        // 콜 사운드 종료
        if(playThread != null) {
            ((ICommon)playThread).stops();
            playThread = null;
        }

        if(tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        if(stopService == 0) Vars.callDto.clear();

        Vars.isCall = false;
        // Vars.coreHandler must already be set, or this line throws.
        Vars.coreHandler.obtainMessage(21, 0, 0).sendToTarget();
    }

    /**
     * Called from the Timer thread; posting to handler makes close and the text update run on the
     * main thread. With isCancel 1 it closes first, then still updates t06.
     */
    private void refrashSec(final int isCancel) {
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                if(isCancel == 1) {
                    close(0);
                }
                t06.setText(String.format("%d", DriverDto.waitSec - callSec));
            }
        };
        handler.post(runable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the overlay added in onCreate; the null checks cover an onCreate that did not
        // reach addView.
        if (mWindowManager != null && mPopupView != null) {
            mWindowManager.removeView(mPopupView);
        }
        super.onDestroy();
    }

    // 핸들러 콜백.
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch(message.what) {
                // Message 98 closes without stopping the service, the same as a reject.
                case 98:
                    close(0);
                    break;
            }
            return true;
        }
    }

    // 콜 감시 - 대기 시간이 지나면 콜브리핑 자동 종료
    class TimerJob extends TimerTask {
        @Override
        public void run() {
            // Once the driver has acted, the tick cancels the timer and ends.
            if(acceptPressed) {
                if(timer != null)
                    timer.cancel();
                timer = null;
                return;
            }

            // With waitSec 20, ticks 1 to 19 raise callSec to 19 and show 19 down to 1. Tick 20
            // finds 19 >= 19 and sends the automatic reject (23 with 2). It then plays sound 4 and
            // closes, so the popup lasts about 20 seconds.
            if(callSec >= (DriverDto.waitSec-1)) {
                // Marked as handled first, so any further tick cancels the timer instead of
                // rejecting again.
                acceptPressed = true;
                callSec = 0;
                SendData.longData((byte) 23, (byte) 2);
                Vars.isCall = false;

                PlaySoundHandler ph = new PlaySoundHandler((byte) 4, false);
                ph.start();
                refrashSec(1);
            } else {
                callSec++;
                refrashSec(0);
            }
        }
    }
}
