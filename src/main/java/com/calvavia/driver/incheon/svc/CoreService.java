/*
 * Runs as a long-lived foreground service that keeps the driver app connected to its server,
 * writes device location into DriverDto, and floats a draggable button overlay while the app is in
 * the background. onStartCommand builds everything once, guarded by Vars.coreHandler, and installs
 * a main-thread Handler whose HandlerCallback is the hub: other components post numbered messages
 * to it, and message 111 begins the working phase through startApp. startApp starts the receive
 * thread, location updates, the server connection and a one-second TimerJob. Each tick, TimerJob
 * reconnects, refreshes the status-bar notification, sends longData frame 24 at set intervals and
 * posts message 56 so the overlay is added or removed on the handler's thread. Most shared state
 * lives in static Vars and DriverDto fields, and the id -15790071 links startForeground,
 * setNotification and every cancel. Shutdown runs through message 98 then 99 (stopApp), or through
 * destroy when TimerJob sees Vars.isClose.
 */
package com.calvavia.driver.incheon.svc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.GoogleAddressHandler;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.handler.ReceiveDataHandler;
import com.calvavia.driver.incheon.handler.ServerConnHandler;
import com.calvavia.driver.incheon.treater.FindWaitAreaTreater;
import com.calvavia.driver.incheon.treater.InitiateTreater;
import com.calvavia.driver.incheon.ui.CallBriefs;
import com.calvavia.driver.incheon.ui.ConfirmDialogs;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.ui.NotiDetails;
import com.calvavia.driver.incheon.util.Finals;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CoreService extends Service {

    private ServerConnHandler           serverConnHandler       = null;         //서버접속 관련 HANDLER
    private ReceiveDataHandler          receiveDataHandler      = null;         //데이터를 수신하는 스레드

    private BroadcastReceiveService     broadcastReceiveService = null;         //단말의 이벤트를 수신하는 리시버
    private IntentFilter                iFilter                 = null;         //단말의 이벤트 중 관심 이벤트

    private WifiManager                 wifiManager             = null;         //WIFI사용 관련 객체
    private ActivityManager             activityManager         = null;         //어플리케이션 실행중인지 확인하는 객체

    private LocationRequest             locationRequest         = null;
    private GoogleApiClient             googleApiClient         = null;
    private FusedLocationProviderClient locationProviderClient  = null;
    /**
     * Interval in milliseconds for the fused location request, so a fix is asked for every 3
     * seconds; setLocation passes it to setInterval.
     */
    private final int                   LOCATION_REQUEST_INTERVAL = 3000;

    private boolean                     isFront                 = false;        //어플리케이션 실행중인지 여부
    private boolean                     isFrontOld              = false;        //어플리케이션 활성화 여부 변화 확인용
    private boolean                     dlgTimerOn              = false;        //대화창 Timeout 확인용 Timer on/off
    /**
     * TimerJob phase: at 0 the next tick checks Vars.isClose once and then moves to 2, where later
     * ticks do the reconnect, notification and reporting work; onStartCommand resets it to 0.
     */
    private byte                        timerCode               = 0;            //타이머 작동 코드
    /**
     * Counts TimerJob ticks while dlgTimerOn is true; message 23 starts it at 0 and a follow-up
     * dialog fires once it passes 5.
     */
    private byte                        dlgTimer                = 0;            //대화창 타임아웃 확인용 Timer

    /**
     * A cancelled java.util.Timer cannot take new tasks, so startApp always builds a fresh one
     * after stopApp, destroy or message 98 have cancelled the old one.
     */
    private Timer                       mTimer                  = new Timer();

    private Intent                      mainIntent              = null;         //메인 액티비티 실행용 인텐트
    private Intent                      notiDetailIntent        = null;         //알림함 상세보기액티비티 실행용 인텐트
    private Intent                      callBriefIntent         = null;         //콜배차간략정보 액티비티 실행용 인텐트
    private Intent                      confirmDialogIntent     = null;         //범용대화창 액티비티 실행용 인텐트

    private NotificationManager         notificationManager     = null;         //상태바알림 객체
    private Notification.Builder        noti                    = null;         //상태바 내용 객체
    private PendingIntent               notiIntent              = null;         //상태바 클릭 액션 실행용 인텐트

    private WindowManager               winman                  = null;         //콜수신창
    private WindowManager.LayoutParams  params                  = null;         //콜수신창
    private View                        minis                   = null;         //콜수신창
    private View                        callButton              = null;         //콜수신창
    private View                        mainButton              = null;         //콜수신창
    private View                        infoButton              = null;         //콜수신창
    private View                        custButton              = null;         //콜수신창

    /**
     * Drag state for the overlay: the raw touch-down point, the overlay position at touch-down,
     * and the running offset that ACTION_UP checks to tell a drag from a tap.
     */
    private float                       touchDownX              = 0;            //콜수신창 관련
    private float                       touchDownY              = 0;            //콜수신창 관련
    private int                         viewStartX              = 0;            //콜수신창 관련
    private int                         viewStartY              = 0;            //콜수신창 관련
    private int                         moveDeltaX              = 0;            //콜수신창 관련
    private int                         moveDeltaY              = 0;            //콜수신창 관련
    /**
     * Pixel sizes worked out once in onStartCommand from 60 dp and 4 dp.
     */
    private int                         iconWidthPx             = 0;            //콜수신창 관련
    private int                         iconGapPx               = 0;            //콜수신창 관련

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /***
     * 서비스 생성자
     */
    public CoreService() {

    }

    /***
     * 서비스 실행 콜백
     * @param intent                        인텐트 타입
     * @param flags                         플래그 타입
     * @param startId                       인텐트 식별 아이디 타입
     * @return                              super.onStartCommand 결과
     */
    @Override
    @SuppressLint("WifiManagerLeak")
    public int onStartCommand(final Intent intent , final int flags , final int startId) {
        // When Vars.CoreLife is false the service asks to stop itself and drop foreground status,
        // but the method does not return here, so the setup below still runs for this call.
        Log.e("CORE" , "" + Vars.CoreLife);
        if(!Vars.CoreLife) {
            stopService(new Intent(this , CoreService.class));
            stopForeground(true); }
        int  SRS = super.onStartCommand(intent , flags , startId);
        // A non-null coreHandler means setup has already run, so repeated start commands return
        // without rebuilding intents, views or the handler; destroy sets it back to null so a
        // later start rebuilds everything.
        if(Vars.coreHandler != null) return SRS;
        Log.e("CORE" , "CORE START COMMAND~~~~~~~~~");
        // applyDimension scales dp by screen density, e.g. at density 2.0 this gives 60 × 2 = 120
        // px and the gap below gives 4 × 2 = 8 px; if it throws, the field stays 0.
        try { iconWidthPx  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 60 , this.getResources().getDisplayMetrics()); } catch(final Exception e) {}

        try { iconGapPx    = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,  4 , this.getResources().getDisplayMetrics()); } catch(final Exception e) {}

        // Created on the thread running onStartCommand, which for a service is the main thread, so
        // every message sent to Vars.coreHandler, including those from TimerJob's timer thread, is
        // handled there and may touch views.
        Vars.coreHandler = new Handler(new HandlerCallback());
        // InitiateTreater runs only while Vars.mContext is unset; the notification block below
        // checks mContext again before posting anything.
        if(Vars.mContext == null) new InitiateTreater(this).treat();

        // Filter and receiver are created once; onDestroy and destroy unregister the receiver and
        // null the field, so it is not unregistered twice.
        if(iFilter == null) {

            iFilter     = new IntentFilter("android.intent.action.PHONE_STATE");
            iFilter.addAction("android.intent.action.BATTERY_CHANGED");
            iFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            iFilter.addAction("android.intent.action.SCREEN_ON");
            iFilter.addAction("android.intent.action.SCREEN_OFF");
            iFilter.addAction("android.intent.action.PACKAGE_REPLACED"); }

        if(broadcastReceiveService == null) {

            broadcastReceiveService = new BroadcastReceiveService();
            registerReceiver(broadcastReceiveService , iFilter); }

        // Without Vars.mContext no foreground notification is posted here; startApp builds it
        // later because notificationManager is then still null.
        if(Vars.mContext != null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                final NotificationChannel channel = new NotificationChannel(Finals.NOTICHANNELID , Finals.CENTERNAME , NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                noti = new Notification.Builder(this , Finals.NOTICHANNELID); }
            else
            {
                noti = new Notification.Builder(this); }

            Log.e("CORE" , "CORE START COMMAND~~~~~~~~~111111111111111111111");
            Intent intent1 = new Intent(this , Mains.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            notiIntent = PendingIntent.getActivity(this , 0 , intent1 , 0);

            Log.e("CORE" , "CORE START COMMAND~~~~~~~~~222222222222222222222222");
            noti.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.noti_num_0)
                .setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.logo))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle("예시택시 기사용(예시회사)")
                .setContentText("예시택시 기사용(예시회사) 프로그램이 실행중입니다.")
                .setTicker("예시택시 기사용(예시회사)")
                .setContentIntent(notiIntent);
            // startForeground, setNotification's notify and every cancel use this same id, so
            // later updates replace this notification's text and icon in place.
            startForeground(-15790071 , noti.build());
            Log.e("CORE" , "CORE START COMMAND~~~~~~~~~3333333333333333333333333"); }

        // Resetting timerCode makes the first TimerJob tick check Vars.isClose; nSec starts at 10
        // so the first connected tick (11 > 4) sends frame 24 at once instead of waiting for the
        // counter.
        timerCode           = 0;
        Vars.nSec           = 10;
        wifiManager         = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

        mainIntent          = new Intent(this , Mains.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        notiDetailIntent    = new Intent(this , NotiDetails.class);
        notiDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        callBriefIntent     = new Intent(this , CallBriefs.class);
        callBriefIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        confirmDialogIntent = new Intent(this , ConfirmDialogs.class);
        confirmDialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        winman              = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_PHONE overlays are not allowed for apps from API 26, where TYPE_APPLICATION_OVERLAY
        // is used instead.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if(Build.VERSION.SDK_INT >= 26) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; }
        else {
            type = WindowManager.LayoutParams.TYPE_PHONE; }

        // The overlay never takes focus and lets touches outside it fall through to the windows
        // below, so the driver can keep using other apps while it floats.
        params              = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT ,
                                                             WindowManager.LayoutParams.WRAP_CONTENT ,
                                                             type ,
                                                             WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                                             WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                                             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
                                                             PixelFormat.TRANSLUCENT);
        // Start position comes from Vars.paramX/Y, which the drag listener updates and message 51
        // saves to preferences.
        params.x            = Vars.paramX;
        params.y            = Vars.paramY;
        // Inflated once here but only attached by message 56; the four child views are looked up
        // now and reused on every later tick.
        minis               = inflater.inflate(R.layout.mini , null);
        callButton          = minis.findViewById(R.id.miV01);
        mainButton          = minis.findViewById(R.id.miV02);
        infoButton          = minis.findViewById(R.id.miV03);
        custButton          = minis.findViewById(R.id.miV04);

        // The same listener sits on the container and the buttons so a drag that starts on any of
        // them moves the whole overlay.
        minis.setOnTouchListener(miniTouchListener);
        callButton.setOnTouchListener(miniTouchListener);
        mainButton.setOnTouchListener(miniTouchListener);
        custButton.setOnTouchListener(miniTouchListener);

        callButton.setOnClickListener(v01Click);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new PlaySoundHandler((byte) 1 , false).start();
                startActivity(mainIntent); }});

        custButton.setOnClickListener(v04Click);
        // Returns at once when the notification manager was not created above.
        setNotification();
        return SRS;
    }

    /***
     * 현재 단말 화면의 최상위에 있는지 확인 (실행중인지 확인)
     */
    private void isForeground() {
        // ActivityManager is fetched on first use and cached in the field.
        if(activityManager == null) activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
        // A null process list leaves isFront at its previous value.
        if(tasks == null) return;
        boolean front = false;
        for(final ActivityManager.RunningAppProcessInfo process: tasks) {

            // Only a process with foreground importance whose name equals this package counts, so
            // isFront is true only while this app's process is in the foreground class.
            if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                if(process.processName.equals(getPackageName())) {

                    front = true;
                    break; }}}
        isFront = front;
    }

    /***
     * 앱을 실행하는 과정에서 필요한 데이터와 리스너를 생성하는 메소드
     */
    private void startApp() {
        // Reached from message 111 with arg1 111; updateCheck(1) runs on the main screen before
        // any server work starts.
        Log.e("CORE" , "START APP START~~~~~~~~~~~~");

        ((MainFuncs) Vars.mContext).updateCheck(1);
        Log.e("CORE" , "START APP Version check Pass!!");

        // notificationManager is null after stopApp or message 98, so a restart rebuilds the
        // channel, builder and foreground notification here.
        if(notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationChannel channel = new NotificationChannel(Finals.NOTICHANNELID , Finals.CENTERNAME , NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                noti = new Notification.Builder(this , Finals.NOTICHANNELID); }
            else {
                noti = new Notification.Builder(this); }

            final Intent intent = new Intent(this , Mains.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            notiIntent = PendingIntent.getActivity(this , 0 , intent , 0);
            noti.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.noti_num_0)
                .setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.logo))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle("예시택시 기사용(예시회사)")
                .setContentText("예시택시 기사용(예시회사) 프로그램이 실행중입니다.")
                .setTicker("예시택시 기사용(예시회사)")
                .setContentIntent(notiIntent);
            startForeground(-15790071 , noti.build());
            setNotification(); }

        // ReceiveDataHandler runs as a daemon thread and is started only when none is held;
        // stopApp, destroy and message 98 stop it and clear the field.
        if(receiveDataHandler == null) {
            receiveDataHandler = new ReceiveDataHandler();
            receiveDataHandler.setDaemon(true);
            receiveDataHandler.start(); }
        // setLocation only connects the API client; position updates begin in onConnected.
        setLocation();
        sockConn();
        // The old timer is cancelled first so two TimerJobs never tick side by side; the new one
        // first fires after 100 ms and then every 1000 ms.
        if(mTimer != null) { try { mTimer.cancel(); } catch(final Exception e) {} mTimer = null; }
        mTimer = new Timer();
        mTimer.schedule(new TimerJob() , 100 , 1000);
    }

    /***
     * 데이터 통신을 종료하고 앱 작동을 중지시키는 메소드
     */
    private void stopApp() {

        // Reached through message 99 and undoes startApp's setup: foreground state, receive
        // thread, timer, connection, location and notification.
        Log.e("CORE" , "STOP APP START~~~~~~~~~~~~");
        stopForeground(true);

        if(receiveDataHandler   != null) receiveDataHandler.stops();

        receiveDataHandler      = null;

        if(mTimer               != null) mTimer.cancel();

        mTimer                  = null;

        sockClose();
        stopLocation();

        if(notificationManager  != null) {
            notificationManager.cancel(-15790071);
            noti                = null;
            notificationManager = null; }

        notiIntent              = null;
        // Asks the system to stop this service; onDestroy then removes the overlay and the
        // receiver.
        stopService(new Intent(this , CoreService.class));

        // WiFi that TimerJob switches off on each tick is switched back on here when auto WiFi is
        // set.
        try {
            if(DriverDto.isUseAutoWiFi)
                wifiManager.setWifiEnabled(true);
        } catch(final Exception e) {
            Log.e("CORE" , Log.getStackTraceString(e)); }
    }

    /***
     * 상태바 알림에 네트워크 상태와 배차상태를 표시하는 메소드
     */
    private void setNotification() {
        // Called from many paths, including sockClose during stopApp and destroy, so it returns
        // quietly once the manager has been cleared.
        if(notificationManager == null) return;
        if(Vars.mContext != null) {
            String state;
            // The status prefix comes from DriverDto.workState: 2 and 3 have their own labels and
            // any other value uses the default one.
            if(DriverDto.workState == 2)
                state = "상태:" + "배차 / ";
            else if(DriverDto.workState == 3)
                state = "상태:" + "주행 / ";
            else
                state = "상태:" + "빈차 / ";
            if(Vars.isNet) {
                state += "서버:접속";
                // While connected the icon counts down with nSec between reports, e.g. nSec 2
                // shows noti_num_3 and nSec 4 shows noti_num_1; 0 and values above 4 show
                // noti_num_0.
                if(Vars.nSec == 1)
                    noti.setSmallIcon(R.drawable.noti_num_4).setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.noti_num_4));
                else if(Vars.nSec == 2)
                    noti.setSmallIcon(R.drawable.noti_num_3).setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.noti_num_3));
                else if(Vars.nSec == 3)
                    noti.setSmallIcon(R.drawable.noti_num_2).setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.noti_num_2));
                else if(Vars.nSec == 4)
                    noti.setSmallIcon(R.drawable.noti_num_1).setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.noti_num_1));
                else
                    noti.setSmallIcon(R.drawable.noti_num_0).setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.noti_num_0)); }
            else {
                state += "서버:해제";
                noti.setSmallIcon(R.drawable.noti_num_no).setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.noti_num_no)); }
            noti.setContentText(state); }
        else {
            String state = "상태:통화대기 / 서버:해제";
            noti.setSmallIcon(R.drawable.popup_phone).setLargeIcon(BitmapFactory.decodeResource(getResources() , R.drawable.logo));
            noti.setContentText(state); }
        // notify with the foreground id updates the existing notification instead of adding a
        // second one.
        notificationManager.notify(-15790071 , noti.build());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // No binding is offered; the service is driven only by start commands and Vars.coreHandler
        // messages.
        return null;
    }

    @Override
    public void onDestroy() {
        // The mini window and the receiver go with the service when stopApp stops it.
        if(winman != null && minis != null && minis.isShown()) winman.removeView(minis);
        if(broadcastReceiveService != null) unregisterReceiver(broadcastReceiveService);
        broadcastReceiveService = null;
        super.onDestroy();
    }

    /***
     * 앱 종료시 활성화되어 있는 데이터를 해제하고 앱을 종료시키는 메소드
     */
    public void destroy() {

        // Full teardown started by TimerJob when Vars.isClose is set; unlike stopApp it also
        // removes the overlay, receiver, media player and handler, and calls quit(99) on the main
        // screen.
        stopForeground(true);

        if(minis.isShown())     { winman.removeView(minis); }

        minis                   = null;
        winman                  = null;
        // Clearing the field keeps onDestroy from unregistering the same receiver again, which
        // would throw.
        unregisterReceiver(broadcastReceiveService);
        broadcastReceiveService = null;
        iFilter                 = null;

        if(notificationManager  != null) {
            notificationManager.cancel(-15790071);
            noti                = null;
            notificationManager = null; }

        notiIntent              = null;

        if(mTimer               != null) mTimer.cancel();
        mTimer                  = null;

        sockClose();
        stopLocation();

        if(receiveDataHandler   != null) receiveDataHandler.stops();
        receiveDataHandler      = null;

        if(serverConnHandler    != null) serverConnHandler.stops();
        serverConnHandler       = null;

        try {
            if(DriverDto.isUseAutoWiFi)
                wifiManager.setWifiEnabled(true); }
        catch(final Exception e) {
            e.printStackTrace(); }

        wifiManager     = null;

        // Failures here, e.g. when Vars.mediaPlayer is already null, are printed and skipped so
        // the teardown goes on.
        try {
            Vars.mediaPlayer.reset();
            Vars.mediaPlayer.release();
            Vars.mediaPlayer = null; }
        catch(final Exception e) {
            e.printStackTrace(); }

        // removeMessages(0) drops only pending messages whose what is 0; with the field null, the
        // next onStartCommand runs the full setup again.
        Vars.coreHandler.removeMessages(0);
        Vars.coreHandler = null;
        ((MainFuncs) Vars.mContext).quit((byte) 99);
        stopSelf();
    }

    /***
     * 타이머 태스크 클래스
     */
    private class TimerJob extends TimerTask {
        private byte tickCount = 0;

        /**
         * Runs once a second on the Timer's own thread, so overlay work is handed to
         * Vars.coreHandler as message 56 instead of being done here.
         */
        @Override
        public void run() {

            // With auto WiFi set, WiFi is switched off on each tick, and again in phase 2 below;
            // stopApp and destroy switch it back on.
            if(DriverDto.isUseAutoWiFi) wifiManager.setWifiEnabled(false);

            if(Vars.mContext != null) { ((MainFuncs) Vars.mContext).timer(); }

            Vars.coreHandler.obtainMessage(56 , 0 , 0).sendToTarget();

            // Vars.isClose is checked only in phase 0; once timerCode is 2, destroy is not called
            // from this method until onStartCommand resets the phase.
            if(timerCode == 0) {
                if(Vars.isClose) { destroy(); return; }
                else { timerCode = 2; }}
            else if(timerCode == 2) {

                if(DriverDto.isUseAutoWiFi)
                    wifiManager.setWifiEnabled(false);
                // sockConn returns at once while a connection flag is set, so calling it every
                // tick only retries after sockClose has cleared them.
                sockConn();
                setNotification();

                // Worked case: message 23 sets dlgTimer to 0, ticks raise it to 1 through 5 with
                // no effect, and the sixth tick (6 > 5) shows the code 98 dialog and stops
                // counting; message 92 with arg1 0 stops it sooner.
                if(dlgTimerOn) {
                    dlgTimer++;
                    if(dlgTimer > 5) {

                        dlgTimer        = 0;
                        dlgTimerOn      = false;
                        confirmDialogIntent.putExtra("code" , (byte) 98);
                        startActivity(confirmDialogIntent);

                        // isFrontOld holds whether the app was in front when the dialog was
                        // opened; if it was not, the main task is sent back so the driver returns
                        // to what was on screen.
                        if(Vars.mContext != null && !isFrontOld) {

                            ((Mains) Vars.mContext).moveTaskToBack(true);

                            if(Vars.isLogin)
                                ((MainFuncs) Vars.mContext).changeFragment((byte) 85); }}}

                // Counters advance only while connected and not in a call; nSec drives reporting
                // and the icon, rSec drives the stale-position check.
                if(Vars.isNet && !Vars.isCall) {
                    Vars.nSec++; Vars.rSec++;

                    // At rSec 30 the current position, bearing and speed are copied into the r
                    // fields as a snapshot.
                    if(Vars.rSec == 30) {
                        DriverDto.dx    = DriverDto.dxr;
                        DriverDto.dy    = DriverDto.dyr;
                        DriverDto.angle = DriverDto.angler;
                        DriverDto.speed = DriverDto.speedr; }

                    // After more than 60 ticks, equal snapshot and current values mean no new
                    // position has changed them since the snapshot; if both GPS and network
                    // providers are off, a GPS warning dialog is shown. rSec returns to 0 in both
                    // branches so the check starts over.
                    if(Vars.rSec > 60 &&
                       (DriverDto.dxr       == DriverDto.dx) &&            // 경도
                       (DriverDto.dyr       == DriverDto.dy) &&            // 위도
                       (DriverDto.angler    == DriverDto.angle) &&         // 각도
                       (DriverDto.speedr    == DriverDto.speed)) {         // 속도

                        final LocationManager mlocManager = (LocationManager) CoreService.this.getSystemService(Context.LOCATION_SERVICE);
                        boolean chk1 = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean chk2 = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if(!chk1 && !chk2) {
                            startActivity(mainIntent);
                            Vars.msg = "GPS설정에 문제가 있을 수 있습니다.";
                            if(Vars.mContext != null) ((MainFuncs) Vars.mContext).closeDialog();
                            isFrontOld = isFront;
                            startActivity(confirmDialogIntent);
                            Vars.rSec = 0; }
                        else {
                            Vars.rSec = 0; }}

                    // Report interval: nSec must exceed 4, or 2 while workState is 2, e.g. with
                    // workState 2 frame 24 goes out when nSec reaches 3, about every 3 s,
                    // otherwise at 5, about every 5 s.
                    byte SEC = 4;
                    if(DriverDto.workState == 2) SEC = 2;
                    if(Vars.nSec > SEC) {
                        Vars.nSec = 0;
                        SendData.longData((byte) 24 , DriverDto.workState); }}
                else {
                    // While disconnected, reconnection is tried each tick only when Vars.isStart
                    // is set; message 11 with arg1 12 clears it.
                    if(Vars.isStart) {
                        if(!Vars.isNet && !Vars.isConn)
                            sockConn(); }}}}
    }

    /***
     * 서버 접속 해제하는 메소드
     */
    public void sockClose() {
        // The finally block clears both connection flags and refreshes the notification even if
        // stops throws, so sockConn can start a new attempt afterwards.
        try {
            if(serverConnHandler != null) { serverConnHandler.stops(); }}
        catch(final Exception e) {
        } finally {
            serverConnHandler = null;
            Vars.isNet        = false;
            Vars.isConn       = false;
            setNotification(); }
    }

    /***
     * 서버 접속하는 메소드
     */
    private void sockConn() {
        // Returns while Vars.isNet or Vars.isConn is set; sockClose clears both.
        if(Vars.isNet || Vars.isConn) return;
        try {

            // Started as a daemon thread, so it does not by itself keep the process's JVM running.
            serverConnHandler = new ServerConnHandler();
            serverConnHandler.setDaemon(true);
            serverConnHandler.start(); }
        catch(final Exception e) {}
    }

    private View.OnTouchListener miniTouchListener = new View.OnTouchListener() {
        public boolean onTouch(final View v , final MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX   = event.getRawX();
                    touchDownY   = event.getRawY();
                    viewStartX   = params.x;
                    viewStartY   = params.y;
                    moveDeltaX   = 0;
                    moveDeltaY   = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Offsets are measured from the touch-down point in screen coordinates, so the
                    // overlay follows the finger no matter how many MOVE events arrive.
                    moveDeltaX   = (int) (event.getRawX() - touchDownX);
                    moveDeltaY   = (int) (event.getRawY() - touchDownY);
                    params.x     = viewStartX + moveDeltaX;
                    params.y     = viewStartY + moveDeltaY;
                    winman.updateViewLayout(minis , params);
                    Vars.paramX  = params.x;
                    Vars.paramY  = params.y;
                    // Message 51 writes all settings, including the new position, to preferences
                    // on every move event.
                    Vars.coreHandler.obtainMessage(51 , 0 , 0).sendToTarget();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("CORE" , "MX :: " + moveDeltaX + " // MY :: " + moveDeltaY);
                    // More than 30 px in either axis counts as a drag: the pressed look is cleared
                    // and the event consumed so no click fires; e.g. a 45 px drag is swallowed
                    // while a 10 px wobble still clicks. Returning false elsewhere lets the view's
                    // own click handling run.
                    if(Math.abs(moveDeltaX) > 30 || Math.abs(moveDeltaY) > 30) {
                        v.setPressed(false);
                        return true; }
                    break;
                default:
                    break; }
            return false; }};

    private View.OnClickListener v01Click = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new PlaySoundHandler((byte) 1 , false).start();
            // Acts only when the first entry of Vars.callTodayList has res 1 and a non-empty
            // getCpnum; otherwise the tap just plays the sound.
            if(Vars.callTodayList.size() > 0 && !Vars.callTodayList.get(0).getCpnum().equals("") && Vars.callTodayList.get(0).getRes() == 1) {
                ((MainFuncs) Vars.mContext).makeCall((byte) 1 , (byte) 0); }}};

    private View.OnClickListener v04Click = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new PlaySoundHandler((byte) 1 , false).start();
            // res 1 sends longData 28 and res 2 sends 29, each after opening the main screen; any
            // other value or an empty list does nothing beyond the sound.
            if(Vars.callTodayList.size() > 0 && Vars.callTodayList.get(0).getRes() == 1) {
                startActivity(mainIntent);
                SendData.longData((byte) 28);

            } else if(Vars.callTodayList.size() > 0 && Vars.callTodayList.get(0).getRes() == 2) {
                startActivity(mainIntent);
                SendData.longData((byte) 29);
            }
        }};

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks()
    {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnected(Bundle bundle) {
            // Seeds DriverDto from the last known location so a position exists before the first
            // update; a null location leaves it unchanged.
            locationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null ) {
                        DriverDto.dx    = location.getLongitude();
                        DriverDto.dy    = location.getLatitude();
                        // Degrees become thousandths of an arc-second rounded to nearest, e.g.
                        // 126.5° × 3600 × 1000 = 455,400,000; speed in m/s × 3.6 gives km/h, e.g.
                        // 10 m/s becomes 36.
                        DriverDto.nx    = (int) (DriverDto.dx * 3600 * 1000 + 0.5);
                        DriverDto.ny    = (int) (DriverDto.dy * 3600 * 1000 + 0.5);
                        DriverDto.angle = (short) (location.getBearing() + 0.5);
                        DriverDto.speed = (byte) (location.getSpeed() * 3.6 + 0.5);
                        Log.e("CORE", "DX 1 :: " + DriverDto.dx + " // DY 1 :: " + DriverDto.dy);
                    }
                }
            });

            // Updates are requested only after the client connects, use the request built in
            // setLocation, and are delivered on the looper of the thread running this callback.
            locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            if (!connectionResult.hasResolution()) {
            }
        }
    };

    /***
     * 위치 갱신 시 기사 위치 정보를 저장하는 콜백
     */
    LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Same conversions as in onConnected; each update also sets gps to 1 and runs
            // FindWaitAreaTreater.
            Location location = locationResult.getLastLocation();
            DriverDto.dx = location.getLongitude();
            DriverDto.dy = location.getLatitude();
            DriverDto.nx = (int) (DriverDto.dx * 3600 * 1000 + 0.5);
            DriverDto.ny = (int) (DriverDto.dy * 3600 * 1000 + 0.5);
            DriverDto.angle = (short) (location.getBearing() + 0.5);
            DriverDto.speed = (byte) (location.getSpeed() * 3.6 + 0.5);
            DriverDto.gps = 1;

            new FindWaitAreaTreater().treat();

            // The address lookup runs asynchronously only when both integer coordinates pass these
            // limits, which after dividing by 3,600,000 are about 111.1° longitude and 27.8°
            // latitude.
            if(DriverDto.nx > 400000000 && DriverDto.ny > 100000000) {
                Funcs.runAsycTask(new GoogleAddressHandler(), new Double[]{DriverDto.dx, DriverDto.dy});
            }
        }
    };

    /***
     * GoogleAPIClient를 삭제하는 메소드
     */
    private void stopLocation() {
        // Each step is wrapped so a null or disconnected client does not halt the rest; both
        // fields are nulled so setLocation builds new ones.
        try { googleApiClient.disconnect(); } catch(Exception e) {};
        googleApiClient = null;
        try { locationProviderClient.removeLocationUpdates(locationCallback); } catch(Exception e) {};
        locationProviderClient = null;
    }

    /***
     * GoogleAPIClient를 생성하는 메소드
     */
    @SuppressLint("RestrictedApi")
    private void setLocation() {
        // Each piece is created only when missing, so a call after stopLocation rebuilds both
        // clients while the request object is kept.
        if (locationProviderClient == null) {
            locationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        }

        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            // Every 3 s at high accuracy, with no fastest-interval floor, no batching delay and no
            // minimum distance.
            locationRequest.setInterval(LOCATION_REQUEST_INTERVAL).setFastestInterval(0).setMaxWaitTime(0)
                    .setSmallestDisplacement(0).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
        }

        // connect is called only when not yet connected; onConnected then starts the updates.
        if(googleApiClient != null && !googleApiClient.isConnected())
            googleApiClient.connect();
    }

    /**
     * Handles every message sent to Vars.coreHandler on the main thread; the what value selects
     * the action and arg1 or arg2 pick the variant.
     */
    private class HandlerCallback implements Handler.Callback {

        /***
         * Message 객체를 바탕으로 타입 별 작업을 수행하는 메소드
         * @param msg                   Message 객체 타입
         * @return                      Execution Result 타입
         */
        @Override
        public boolean handleMessage(final Message msg) {
            try {
                // what is compared after a byte cast for 111 and 99, so only its low 8 bits count
                // there, while other codes compare the full int; the start also needs arg1 111.
                if ((byte) msg.what == 111) {

                    if (msg.arg1 == 111) startApp(); }
                else if (msg.what == 11) {

                    // arg1 12 clears isStart so TimerJob stops retrying, closes the connection and
                    // shows a login-failure message.
                    if (msg.arg1 == 12) {

                        Vars.isStart = false;
                        sockClose();
                        ((MainFuncs) Vars.mContext).showMsg(true, "로그인 실패", "등록되지 않은 전화번호입니다."); }}
                else if (msg.what == 51) {

                    // commit writes the preferences synchronously on this thread before the dialog
                    // below is closed.
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("name"      , DriverDto.name);
                    editor.putString("carNum"    , DriverDto.carNum);
                    editor.putString("bizName"   , DriverDto.bizName);
                    editor.putString("phoneNum"  , DriverDto.phoneNum);
                    editor.putInt("netCate"      , DriverDto.netCate);
                    editor.putBoolean("useTTS"   , DriverDto.isUseTTS);
                    editor.putBoolean("useAutoWiFi" , DriverDto.isUseAutoWiFi);
                    editor.putBoolean("useNotiBar", DriverDto.isUseNotiBar);
                    editor.putInt("navi"         , DriverDto.navi);
                    editor.putInt("sms"       , DriverDto.sms);
                    editor.putInt("callOrder"    , DriverDto.callOrder);
                    editor.putInt("paramX"       , Vars.paramX);
                    editor.putInt("paramY"       , Vars.paramY);
                    editor.putInt("Vol"          , Vars.Vol);
                    editor.putFloat("iVol"       , Vars.iVol); editor.commit();
                    // arg1 1 comes from LoginDialogs' log-in: the number is saved, the dialog closes.
                    if(msg.arg1 == 1) ((MainFuncs) Vars.mContext).closeDialog(); }
                else if (msg.what == 17 || msg.what == 34) {
                    // 17, 34 메시지는 처리하지 않음
                }
                else if (msg.what == 92) {

                    // arg1 0 stops the dialog timer and may show the code 98 dialog when arg2 is
                    // 1; any other arg1 opens the code 111 dialog.
                    if (msg.arg1 == 0) {
                        ((MainFuncs) Vars.mContext).setTimerCheck(false);
                        if (msg.arg2 == 1) {

                            confirmDialogIntent.putExtra("code" , (byte) 98);
                            startActivity(confirmDialogIntent); }

                        dlgTimer        = 0;
                        dlgTimerOn      = false;

                        if(Vars.mContext   != null && !isFrontOld)
                            ((Mains) Vars.mContext).moveTaskToBack(true);

                        if(Vars.isLogin)
                            ((MainFuncs) Vars.mContext).changeFragment((byte) 85); }
                    else {

                        ((MainFuncs) Vars.mContext).closeDialog();
                        // Recording isFront before opening the dialog lets the closing path decide
                        // whether to send the main task back.
                        isFrontOld = isFront;
                        confirmDialogIntent.putExtra("code" , (byte) 111);
                        startActivity(confirmDialogIntent); }}
                else if (msg.what == 21) {

                    // arg1 0 stops AlwaysOnTopService and may send the task back; arg1 1 opens the
                    // main screen and starts that service only when the call id is above 0.
                    if(msg.arg1 == 0) {

                        if(Vars.mContext   != null && !isFrontOld)
                            ((Mains) Vars.mContext).moveTaskToBack(true);
                        stopService(new Intent(Vars.mContext, AlwaysOnTopService.class)); }
                    else if(msg.arg1 == 1) {

                        if(Vars.callDto.getId() > 0) {

                            callBriefIntent.putExtra("code" , (byte) 111);
                            isFrontOld = isFront;
                            startActivity(mainIntent);
                            startService(new Intent(Vars.mContext, AlwaysOnTopService.class)); }}}
                else if (msg.what == 22) {

                    isFrontOld = isFront;
                    ((MainFuncs) Vars.mContext).changeFragment((byte) 25);
                    startActivity(mainIntent); }
                else if (msg.what == 23) {

                    // Clears the current call and, when none is active, tells the brief screen to
                    // close through message 98 and stops the overlay service.
                    Vars.callDto.clear();

                    if(!Vars.callDto.isCallNow()) {

                        Vars.callBriefHandler.obtainMessage(98 , 0 , 0).sendToTarget();
                        stopService(new Intent(Vars.mContext, AlwaysOnTopService.class)); }

                    new PlaySoundHandler((byte) 10 , false).start();

                    // arg1 1 picks the already-dispatched-to-another-car text; any other value
                    // picks the cancelled-by-customer text.
                    if(msg.arg1 == 1) Vars.msg = "다른 차량에 이미 배차된 콜입니다.";
                    else              Vars.msg = "고객에 의해 취소된 콜입니다.";

                    if(Vars.mContext != null)
                        ((MainFuncs) Vars.mContext).closeDialog();

                    confirmDialogIntent.putExtra("code" , (byte) 111);
                    startActivity(confirmDialogIntent);

                    // Starts dlgTimer so TimerJob shows a follow-up code 98 dialog on the sixth
                    // tick unless message 92 with arg1 0 arrives first.
                    dlgTimer        = 0;
                    dlgTimerOn      = true; }
                else if (msg.what == 40) {

                    if(msg.arg1 == 0) {

                        if(Vars.mContext   != null && !isFrontOld)
                            ((Mains) Vars.mContext).moveTaskToBack(true); }
                    else {
                        isFrontOld = isFront;
                        // The list position arrives in arg2 and is put on the detail intent as a
                        // byte extra.
                        notiDetailIntent.putExtra("POS" , (byte) msg.arg2);
                        startActivity(notiDetailIntent); }}
                else if (msg.what == 56) {

                    // Posted every second by TimerJob; decides whether the overlay is attached.
                    if(Vars.isClose) {
                        if(winman != null && minis != null) winman.removeView(minis); }
                    else if(winman != null && minis != null) {

                        isForeground();

                        try {
                            // The overlay is added only while the app is not in front and the
                            // first call has res 1 (active call button, customer-on look) or res 2
                            // (call button without a click handler, customer-out look); any other
                            // state leaves it hidden.
                            if(!isFront && !minis.isShown()) {
                                if(Vars.callTodayList.size() > 0 && Vars.callTodayList.get(0).getRes() == 1) {
                                    callButton.setBackgroundResource(R.drawable.detail_call_selector);
                                    callButton.setOnClickListener(v01Click);
                                    custButton.setBackgroundResource(R.drawable.cust_on_selector);
                                    infoButton.setVisibility(View.VISIBLE);
                                    custButton.setVisibility(View.VISIBLE);
                                    winman.addView(minis , params); }
                                else if(Vars.callTodayList.size() > 0 && Vars.callTodayList.get(0).getRes() == 2) {
                                    callButton.setBackgroundResource(R.drawable.detail_call_pressed);
                                    callButton.setOnClickListener(null);
                                    custButton.setBackgroundResource(R.drawable.cust_out_selector);
                                    infoButton.setVisibility(View.VISIBLE);
                                    custButton.setVisibility(View.VISIBLE);
                                    winman.addView(minis , params); }}
                            else if(isFront && minis.isShown()) {
                                winman.removeView(minis); }} catch(final Exception e) { Log.e("CORE" , Log.getStackTraceString(e)); }
                        // Re-applies params each tick so a position changed by dragging stays in
                        // effect.
                        if(minis.isShown()) winman.updateViewLayout(minis, params); }}
                else if (msg.what == 3) {

                    sockClose(); }
                else if (msg.what == 98) {

                        // Sends shortData 99 first, then stops the timer, notification and receive
                        // thread, leaving the connection and location for stopApp.
                        SendData.shortData((byte) 99);

                        if(mTimer != null) { mTimer.cancel(); } mTimer = null;

                        if(notificationManager  != null) {
                            notificationManager.cancel(-15790071);
                            noti                = null;
                            notificationManager = null; }

                        notiIntent              = null;

                        if(receiveDataHandler   != null) receiveDataHandler.stops();

                        receiveDataHandler      = null;

                        // arg1 0 stops the app once the sender has had its turn to write frame 99.
                        if(msg.arg1 == 0) Vars.coreHandler.sendEmptyMessageDelayed(99 , 200); }
                else if ((byte) msg.what == 99) {

                    // Runs stopApp, usually 200 ms after message 98.
                    stopApp(); }}
            catch(final Exception e) { Log.e("CORE" , Log.getStackTraceString(e)); }

            // Returning true marks every message handled, even after a logged exception, so the
            // Handler's own handleMessage is never called.
            return true;
        }
    }
}
