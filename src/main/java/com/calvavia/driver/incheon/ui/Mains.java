/*
 * Runs the app's main screen. Startup is held back until runtime permissions and the
 * draw-over-other-apps grant are in place, then a top bar is built and fragments are swapped in
 * the maF01 container by numeric screen code. Startup goes onCreate, then the permission request
 * 10001 and onRequestPermissionsResult, then checkOverlay, then the settings screen 10002 and
 * onActivityResult, and finally init; a refusal at either step ends the process. After init,
 * changeFragment, onKeyDown and onClick move between cached fragment instances. The MainFuncs
 * overrides (refreshData, timer, the show* methods, makeCall, routeMap, updateCheck and others)
 * are the hooks other code calls. Most state is shared through the static Vars and DriverDto
 * holders, and several dialogs are requested by posting messages such as 92 and 98 to
 * Vars.coreHandler.
 */
package com.calvavia.driver.incheon.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.svc.CoreService;
import com.calvavia.driver.incheon.treater.InitiateTreater;
import com.calvavia.driver.incheon.treater.LoadDriverPictureTreater;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.kakao.kakaonavi.KakaoNaviParams;
import com.kakao.kakaonavi.KakaoNaviService;
import com.kakao.kakaonavi.Location;
import com.kakao.kakaonavi.NaviOptions;
import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;
import com.kakao.util.maps.helper.Utility;
import com.skt.Tmap.TMapTapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class Mains extends Activity implements View.OnClickListener, MainFuncs {
    // No getter: ContextWrapper.getParams() of API 31 and later has another return type.
    @Getter(AccessLevel.NONE)
    private WindowManager.LayoutParams params;
    private TelephonyManager telManager = null;
    /**
     * Created and authenticated on the first T map route request in routeMap, then reused for
     * every later request, even if that first authentication failed.
     */
    private TMapTapi tmapTapi = null;

    /**
     * timerCheck arms an auto-close countdown that timer() advances; showMsg, callReject and
     * setTimerCheck set it, and timerSec counts the ticks since it was armed.
     */
    private boolean timerCheck = false;
    /**
     * The screen code that a "go back" request (88) returns to. It starts at 84, which
     * changeFragment routes to the Rests fragment, so going back before any switch lands on Rests
     * unless Vars.isStart turns it into 85.
     */
    private byte oldFragmentCode = 84, timerSec = 0;

    /**
     * At most one dialog of each kind is held at a time: each show* method dismisses the old
     * instance before creating a new one, and closeDialog dismisses and nulls all of them.
     */
    private CloseDialogs closes = null;
    private CancelDialogs cancels = null;
    private MsgDialogs msgs = null;
    private TimerDialogs timers = null;
    private LoginDialogs logins = null;

    /**
     * A fresh transaction is begun for every switch; the field only holds the latest one.
     */
    private FragmentTransaction ft = null;
    /**
     * The fragment currently shown. It is cast to IFragment throughout, so every fragment stored
     * here must implement IFragment or the casts throw.
     */
    private Fragment fr = null;
    /**
     * Fragment instances cached across switches: each is created on first visit and reused
     * afterwards, and most are refreshed with code 56 when revisited.
     */
    private Fragment rests = null, callDetails = null, menus = null, setups = null, notiLists = null, callNows = null, waitAreas = null, callHistorys = null, callFruits = null,
            infos = null, waits = null;

    /**
     * Top bar views: v01 acts as back, v03 as the logo that opens screen 61, v05 opens the menu
     * and v06 refreshes; l01 is the bar itself, l02 is dimmed by setBright and t01 shows the
     * screen title.
     */
    private View l01 = null, l02 = null, v01 = null, v02 = null, v03 = null, v04 = null, v05 = null, v06 = null;
    private TextView t01 = null;

    /**
     * Logo width in pixels, computed in init from the bar height.
     */
    private short lLen = 0;
    /**
     * The target screen code of the latest changeFragment call. It is written on the caller's
     * thread and read, then rewritten, inside the posted runnable, so a second call made before
     * the first runnable runs changes what the first one shows.
     */
    byte cfCode = 0;

    /**
     * The window flags and theme are set before super.onCreate so they apply as the window is
     * created. The content view is deferred to init, which runs only after every permission step
     * has passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Set first so onDestroy can tell a live activity from one already torn down, since
        // destroy clears it.
        Vars.mContext = Mains.this;

        // Lets the screen appear over the lock screen, turns the display on and keeps it on while
        // this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

        // Reads the package's signing certificates through the Kakao SDK utility for the hash
        // logging below.
        @SuppressLint("PackageManagerGetSignatures") PackageInfo pi = Utility.getPackageInfo(this, PackageManager.GET_SIGNATURES);

        // For each signing certificate, logs the Base64 form of its "SHA" (SHA-1) digest with no
        // line wrapping; if the algorithm were missing, the empty catch just skips that log line.
        for (Signature signature : pi.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("MAIN", "HASHKEY :: *" + Base64.encodeToString(md.digest(), Base64.NO_WRAP) + "*");
            }
            catch(NoSuchAlgorithmException notSha1){

            }
        }

        // Code 2 starts a flexible in-app update when one is available.
        updateCheck(2);

        Log.e("CORE", "START APP Version check Pass!!");

        // Runs only when a wake lock already exists: it builds a new partial wake lock that also
        // wakes the screen and acquires it with a 3000 ms timeout, so it releases itself without a
        // matching release call.
        if(Vars.wakeLock != null){
            if(Vars.pm == null){
                Vars.pm = (PowerManager)getApplication().getSystemService(Context.POWER_SERVICE);
            }

            Vars.wakeLock = Vars.pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), getClass().getSimpleName());
            Vars.wakeLock.acquire(3000);
        }

        // The theme must be set before super.onCreate and before any view is inflated, or the
        // window keeps the default theme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // Fallback version values; init overwrites them from PackageInfo when that lookup
        // succeeds.
        Vars.AppVersionCode = 97;
        Vars.AppVersionName = "1.97";

        // requestWindowFeature must come before setContentView, which here happens later in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        params = getWindow().getAttributes();

        // On API 17 to 28, every missing permission is gathered into one request with code 10001.
        // If nothing is missing, the flow goes straight to the overlay check.
        if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 29) {
            List<String> permissionList = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CALL_PHONE);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
            }


            // An empty list means every permission is already held, so no dialog is shown.
            if (permissionList.size() == 0) {
                checkOverlay();
            }
            else {
                String[] permList = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions(this, permList, 10001);
            }
        }

        // API 29 and above uses the same flow but also asks for background location. The else-if
        // below belongs to this test, so API 17 to 28 is handled only by the block above.
        if (Build.VERSION.SDK_INT >= 29) {

            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // From API 30 background location is refused when asked together with foreground
            // location, so it is asked for once fine location is held.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT < 30 || !permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION))) {
                // Example: on API 30 with nothing granted, fine location is still missing, so
                // background location is left out of this request. onRequestPermissionsResult then
                // moves on to the overlay check, and background location is requested on a later
                // onCreate once fine location is held. On API 29 it is added to the same request.
                permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CALL_PHONE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
            }

            if (permissionList.size() == 0) {
                checkOverlay();
            }
            else {
                String[] permList = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions(this, permList, 10001);
            }
        } else if (Build.VERSION.SDK_INT < 17) {
            // Below API 17 no permission is checked and startup goes straight to the overlay
            // check.
            checkOverlay();
        }

    }

    /**
     * Only request 10001 is handled. An empty grantResults array, as when the request is
     * interrupted, leaves allowTest true and proceeds. Any single denial ends the process.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10001) {
            boolean allowTest = true;
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allowTest = false;
                }
            }

            if(allowTest){
                checkOverlay();
            }
            else{
                // Exits the whole process rather than finishing the activity, so nothing after
                // this line runs and no lifecycle callbacks follow.
                System.exit(0);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay grant (10002) starts or ends the app; the update flow's result (17) does not.
        if(requestCode != 10002) return;
        // The overlay grant is tested again instead of trusting resultCode, because the settings
        // screen does not report the user's choice. A refusal goes through destroy, which exits
        // the process; below API 23 there is no such grant, so init runs.
        if(Build.VERSION.SDK_INT >= 23) {
            if(Settings.canDrawOverlays(getApplicationContext())){
                init();
            }
            else{
                destroy();
            }
        }
        else{
            init();
        }
    }

    /**
     * The gate in front of init. init runs directly when overlays are allowed or not needed;
     * otherwise the system settings page is opened and init resumes from onActivityResult with
     * request 10002.
     */
    private void checkOverlay(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(getApplicationContext())) {
                init();
            }
            else {
                // The package: URI opens the overlay settings page for this app only, instead of
                // the list of all apps.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+getPackageName())), 10002);
            }
        }
        else{
            init();
        }
    }

    /**
     * Runs once the permission and overlay gates are passed. It builds the top bar, shows the
     * initial Rests fragment and, when no phone number is known, opens the login dialog.
     */
    @SuppressLint("MissingPermission")
    private void init(){
        try{
            // The installed versionCode is narrowed to short, so values above 32767 wrap; for
            // example, 40000 becomes -25536. A failed lookup keeps the values set in onCreate.
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
            Vars.AppVersionCode		= (short)i.versionCode;
            Vars.AppVersionName		= i.versionName;
        }
        catch(Exception ignored){}

        // The layout must be in place before the findViewById calls below, or they return null.
        setContentView(R.layout.main);

        // Configuration orientation is 1 for portrait and 2 for landscape; onConfigurationChanged
        // compares against this starting value to pick the bar width.
        Vars.screenMode	= (byte)getResources().getConfiguration().orientation;

        Log.e("MAIN", "ORIENTATION :: " + Vars.screenMode);

        // The first branch runs while Vars.coreHandler is still null: it initialises shared state,
        // starts CoreService at most once per process through the CoreLife flag, and loads the
        // driver picture. Only the else branch assigns Vars.topParam here, yet both paths read it
        // below, so it must be non-null by then.
        if(Vars.coreHandler == null){
            Log.e("MAIN", "DNAME 2 :: " + DriverDto.name + " // " + DriverDto.pnum);
            new InitiateTreater(this).treat();

            if(!Vars.CoreLife){
                startService(new Intent(this, CoreService.class));
                Vars.CoreLife = true;
            }

            new LoadDriverPictureTreater(this).treat();
        }
        else{
            // Metrics are taken in the current orientation and narrowed to short; the orientation
            // they were taken in is what Vars.screenMode records.
            DisplayMetrics displayMetrics	= getApplicationContext().getResources().getDisplayMetrics();

            Vars.dens			= displayMetrics.density;
            Vars.sWidth			= (short)displayMetrics.widthPixels;
            Vars.sHeight		= (short)displayMetrics.heightPixels;

            Log.e("INIT", "FIRST MODE :: " + Vars.screenMode + " // WIDTH :: " + Vars.sWidth + " // HEIGHT :: " + Vars.sHeight);

            short height = 0;

            // Funcs.getItemHeight is given the screen's shorter side in either orientation. For
            // example, a 1080×1920 device passes 1080 whether it starts in portrait or landscape,
            // so the bar height does not depend on the starting orientation.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                height = Funcs.getItemHeight(Vars.sHeight, 416, 54);
            }
            else{
                height = Funcs.getItemHeight(Vars.sWidth, 416, 54);
            }

            Log.e("MAIN", "PARAM HEIGHT :: " + height + " // " + getResources().getConfiguration().orientation);

            // The bar starts with the full width at launch; onConfigurationChanged later changes
            // only the width.
            Vars.topParam	= new LinearLayout.LayoutParams(Vars.sWidth, height);
        }

        Log.e("MAIN", "DNAME 3 :: " + DriverDto.name + " // " + DriverDto.pnum);

        l01 		= findViewById(R.id.maL01);
        l02 		= findViewById(R.id.maL02);
        t01		= (TextView)findViewById(R.id.maT01);

        v01		= findViewById(R.id.maV01);
        v02		= findViewById(R.id.maV02);
        v03		= findViewById(R.id.maV03);
        v04		= findViewById(R.id.maV04);
        v05		= findViewById(R.id.maV05);
        v06	= findViewById(R.id.maV06);

        // Only these four views take clicks, and onClick dispatches on their ids.
        v01.setOnClickListener(this);
        v03.setOnClickListener(this);
        v05.setOnClickListener(this);
        v06.setOnClickListener(this);

        // The starting header matches the Rests layout in changeFragment. INVISIBLE keeps the back
        // button's space in the bar, while GONE removes the title and refresh views from the
        // layout.
        v01.setVisibility(View.INVISIBLE);

        t01.setVisibility(View.GONE);
        v06.setVisibility(View.GONE);

        t01.setTypeface(Vars.fontNormal);
        l01.setLayoutParams(Vars.topParam);

        // Needs l02, found above, and also saves the current brightness level to preferences.
        setBright();

        l01.setBackgroundColor(0xff000000);

        // 10 dp converted to pixels and taken off the bar height for the logo; if the conversion
        // throws, h stays 0 and the logo fills the full bar height.
        int h = 0;

        try{
            h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }
        catch(Exception ignored){}

        // The logo height is the bar height minus h. For example, a 150 px bar at density 3 gives
        // h = 30, so the logo is 120 px high, and its width comes from Funcs.getItemHeight with 99
        // and 234.
        lLen = Funcs.getItemHeight(Vars.topParam.height-h, 99, 234);

        Log.e("MAIN", "PARAM HEIGHT : " + Vars.topParam.height + " // H :: " + h + " // LOGO WIDTH :: " + lLen);

        ViewGroup.LayoutParams param = v03.getLayoutParams();

        param.width 	= lLen;
        param.height	= Vars.topParam.height-h;

        v03.setLayoutParams(param);

        // The first fragment is added without a back stack entry. commitAllowingStateLoss avoids
        // the IllegalStateException a plain commit throws if the state was already saved, which
        // can happen when init runs from onActivityResult.
        ft = getFragmentManager().beginTransaction();

        rests = new Rests();
        ft.add(R.id.maF01, rests);
        fr = rests;

        ft.show(fr);
        ft.commitAllowingStateLoss();

        // Reset at each start so code reading Vars.isClose sees the screen as open.
        Vars.isClose = false;

        // No number from the phone, the profile or the saved settings: the driver types it.
        if(DriverDto.pnum == 0){
            logins = new LoginDialogs(this, R.style.popDialog);
            logins.show();
        }
    }


    /**
     * The flag is added again on every resume so the screen stays on after returning from another
     * app.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * destroy runs only when Vars.mContext is still set; destroy itself clears that field, so it
     * is not entered twice through this path.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(Vars.mContext != null){
            destroy();
        }
    }

    /**
     * Teardown order: the login and start flags are cleared, dialogs and the media player are
     * released, the shared context and driver image buffer are dropped, the shared lists are
     * emptied, the task is sent to the background, and the process exits.
     */
    @Override
    public void destroy(){
        Vars.isLogin = false;
        Vars.isStart = false;

        closeDialog();

        Vars.mContext = null;
        DriverDto.iBuf = null;

        Vars.callNowList.clear();
        Vars.callHistoryList.clear();
        Vars.callFruitList.clear();
        Vars.notiList.clear();

        Vars.receiveList.clear();
        Vars.sendList.clear();

        // Sends the task to the background before System.exit so the exit does not first bring
        // another activity of the task to the front.
        moveTaskToBack(true);

        System.exit(0);
    }

    /**
     * Mirrors the header back button with two differences. On screens 84 and 85 the app is only
     * sent to the background. On 25 it goes back only when the first call in callTodayList has a
     * res above 2, and otherwise stays put. Every back press is consumed here, so the fragment
     * back stack is never popped by the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            new PlaySoundHandler((byte)1, false).start();
            byte type = ((IFragment)fr).getType();

            if(type == 86){ //MENU
                if(Vars.isStart){
                    changeFragment((byte)85);
                }
                else{
                    changeFragment((byte)84);
                }
            }
            else if(type == 36){ //FRUITS
                changeFragment((byte)86);
            }
            else if(type == 95){
                if(Vars.callHistoryFrom == 1){
                    changeFragment((byte)86);
                }
                else{
                    changeFragment((byte)36);
                }
            }
            else if(type == 84 || type == 85){
                moveTaskToBack(true);
            }
            else{
                // Reads index 0 of callTodayList, so that list must be non-empty whenever screen
                // 25 is shown.
                if(type == 25){
                    if(Vars.callTodayList.get(0).getRes() > 2){
                        changeFragment((byte)88);
                    }
                }
                else{
                    changeFragment((byte)88);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each click plays sound 1 before it is handled.
     */
    @Override
    public void onClick(View v) {
        new PlaySoundHandler((byte)1, false).start();

        if(v.getId() == R.id.maV01){ //BACK
            if(((IFragment)fr).getType() == 86){ //MENU
                if(Vars.isStart){
                    changeFragment((byte)85);
                }
                else{
                    changeFragment((byte)84);
                }
            }
            else if(((IFragment)fr).getType() == 36){ //FRUITS
                changeFragment((byte)86);
            }
            else if(((IFragment)fr).getType() == 95){
                if(Vars.callHistoryFrom == 1){
                    changeFragment((byte)86);
                }
                else{
                    changeFragment((byte)36);
                }
            }
            else if(((IFragment)fr).getType() != 84){
                changeFragment((byte)88);
            }
        }
        else if(v.getId() == R.id.maV03) {
            // The logo opens screen 61, which changeFragment maps to the Infos fragment.
            changeFragment((byte)61);
        }
        else if(v.getId() == R.id.maV05){
            changeFragment((byte)86);
        }
        else if(v.getId() == R.id.maV06){
            // Refresh asks for new data for the current screen. Screen 61 refreshes locally; 37
            // sends short code 39; 95 sends 97 with 0 or 95 with the selected history date,
            // depending on where the history was opened from; any other screen sends its own code,
            // for example 31 sends shortData(31).
            byte currFragment = getCurrFragment();
            Log.e("MAIN", "CURR FRAG :: " + currFragment);

            if(currFragment == 61){
                ((IFragment)fr).refreshData((byte)56);
            }
            else if(currFragment == 37){ //WAIT AREAS
                SendData.shortData((byte)39);
            }
            else if(currFragment == 95){
                if(Vars.callHistoryFrom == 1){
                    SendData.middleData((byte)97, 0);
                }
                else{
                    SendData.middleData((byte)95, Vars.callHistoryDate);
                }
            }
            else{
                SendData.shortData(currFragment);
            }
        }

    }

    /**
     * The container has a real height only after layout, so it is read once the window gains
     * focus. The t01 check skips this until init has found the views.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        if(hasFocus){
            if(t01 != null){
                Vars.lHeight	= (short)findViewById(R.id.maF01).getHeight();
            }
        }
    }

    /**
     * Dials immediately through ACTION_CALL, which needs CALL_PHONE, after removing dashes;
     * "02-123-4567" becomes "tel:021234567". The 53 branch and the fallback branch both dial the
     * customer number of entry pos in callTodayList. For what 100, only pos 0 uses
     * DriverDto.repNum, and any other pos yields "tel:" with no number.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void makeCall(byte what, byte pos){
        if(what == 53){
            String uri = "tel:" + Vars.callTodayList.get(pos).getCpnum().replaceAll("-", "");
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if(what == 100){
            // The ternary is evaluated before replaceAll, so the dash removal applies to repNum or
            // to the empty string.
            String uri = "tel:" + (pos == 0? DriverDto.repNum: "").replaceAll("-", "");
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else{
            String uri = "tel:" + Vars.callTodayList.get(pos).getCpnum().replaceAll("-", "");
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Releases the shared media player and dismisses every dialog, nulling each reference so show*
     * methods start fresh. An exception from one dismiss is logged and skips the remaining ones.
     */
    @Override
    public void closeDialog(){
        try{
            if(Vars.mediaPlayer != null){
                Vars.mediaPlayer.release();
                Vars.mediaPlayer = null;
            }

            if(cancels != null){
                cancels.dismiss();
                cancels = null;
            }

            if(closes != null){
                closes.dismiss();
                closes = null;
            }

            if(msgs != null){
                msgs.dismiss();
                msgs = null;
            }

            if(timers != null){
                timers.dismiss();
                timers = null;
            }

            if(logins != null){
                logins.dismiss();
                logins = null;
            }
        }
        catch(Exception e){
            // Logged instead of rethrown, because destroy calls this and must still reach
            // System.exit.
            Log.e("MAIN", Log.getStackTraceString(e));
        }
    }

    /**
     * Arming or disarming always restarts the count, so the countdown runs its full length from
     * this call.
     */
    @Override
    public void setTimerCheck(boolean timerCheck){
        this.timerCheck = timerCheck;
        timerSec = 0;
    }

    /**
     * Each call refreshes the fragment of type 85 on the UI thread, then advances the countdown on
     * the calling thread. With timerCheck set, timerSec goes 1, 2, 3, 4, 5, and on the fifth call
     * the counter resets, message 92 (0, 1) is posted, dialogs close and the countdown disarms. If
     * Vars.isStart is false, message 98 (1, 0) is posted as well.
     */
    @Override
    public void timer(){
        // The fragment is captured when timer() is called, so a switch made before the runnable
        // runs still refreshes the earlier fragment if it has type 85.
        final IFragment fragment = ((IFragment)fr);
        runOnUiThread(new Runnable(){
            public void run(){
                if(fragment.getType() == 85){
                    fragment.refreshData((byte)56);
                }
            }
        });

        if(timerCheck){
            timerSec++;

            if(timerSec > 4){
                timerSec = 0;

                Vars.coreHandler.obtainMessage(92, 0, 1).sendToTarget();
                closeDialog();
                timerCheck = false;

                if(!Vars.isStart){
                    Vars.coreHandler.obtainMessage(98, 1, 0).sendToTarget();
                }
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // sWidth and sHeight were captured in the orientation of screenMode, so the matching one
        // is picked. For example, starting in portrait at 1080×1920 and rotating to landscape
        // gives a width of 1920.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(Vars.screenMode == 1){
                Vars.topParam.width	= Vars.sWidth;
            }
            else{
                Vars.topParam.width	= Vars.sHeight;
            }
        } else {
            if(Vars.screenMode == 1){
                Vars.topParam.width	= Vars.sHeight;
            }
            else{
                Vars.topParam.width	= Vars.sWidth;
            }
        }

        // Reapplies the shared params so the bar takes the new width; the height set in init is
        // kept.
        l01.setLayoutParams(Vars.topParam);
    }

    /**
     * Runs on the UI thread. If the shown screen matches code, it refreshes with 56; otherwise
     * only code 31 is handled, by refreshing the cached NotiLists instance while it is off screen.
     */
    @Override
    public void refreshData(final byte code){
        runOnUiThread(new Runnable(){
            public void run(){
                byte currFragment = getCurrFragment();

                if(currFragment == code){
                    ((IFragment)fr).refreshData((byte)56);
                }
                else if(code == 31){
                    // notiLists stays null until screen 31 has been opened once, and in that case
                    // nothing is refreshed.
                    if(notiLists != null){
                        ((IFragment)notiLists).refreshData((byte)56);
                    }
                }
            }
        });
    }

    /**
     * Code 98 is passed to the core handler instead of quitting here; any other value ends the
     * process at once through destroy.
     */
    @Override
    public void quit(byte query){
        if(query == 98){
            Vars.coreHandler.sendEmptyMessage(98);
        }
        else{
            destroy();
        }
    }
    /**
     * Clears the shared call on the calling thread before posting, so the isCallNow test inside
     * the runnable always sees the cleared object. The contents go to Vars.msg and the message
     * dialog is requested with 92 (1, 0); title is not used.
     */
    @Override
    public void callReject(final String title, final String contents){
        Vars.callDto.clear();

        runOnUiThread(new Runnable(){
            public void run(){
                if(!Vars.callDto.isCallNow()){
                    Vars.coreHandler.obtainMessage(21, 0, 1).sendToTarget();
                }

                new PlaySoundHandler((byte)10, false).start();

                // Arms the auto-close countdown in timer(), but timerSec is not reset here the way
                // setTimerCheck resets it.
                timerCheck	= true;
                Vars.msg	= contents;

                Vars.coreHandler.obtainMessage(92, 1, 0).sendToTarget();
            }
        });
    }

    /**
     * Saves the level under "bright" in the default preferences with a synchronous commit, then
     * tints the l02 overlay.
     */
    @Override
    public void setBright(){
        SharedPreferences.Editor edit	= PreferenceManager.getDefaultSharedPreferences(this).edit();

        edit.putInt("bright", DriverDto.bright);
        edit.commit();

        // Levels 1 to 9 map to black with alpha 200 down to 40 in steps of 20, so higher levels
        // dim less; for example, level 5 gives 0x78, which is alpha 120 of 255, about 47 percent.
        // Any other value, such as 0 or 10, leaves the overlay fully transparent.
        if(DriverDto.bright == 1){
            l02.setBackgroundColor(0xC8000000);
        }
        else if(DriverDto.bright == 2){
            l02.setBackgroundColor(0xB4000000);
        }
        else if(DriverDto.bright == 3){
            l02.setBackgroundColor(0xA0000000);
        }
        else if(DriverDto.bright == 4){
            l02.setBackgroundColor(0x8C000000);
        }
        else if(DriverDto.bright == 5){
            l02.setBackgroundColor(0x78000000);
        }
        else if(DriverDto.bright == 6){
            l02.setBackgroundColor(0x64000000);
        }
        else if(DriverDto.bright == 7){
            l02.setBackgroundColor(0x50000000);
        }
        else if(DriverDto.bright == 8){
            l02.setBackgroundColor(0x3C000000);
        }
        else if(DriverDto.bright == 9){
            l02.setBackgroundColor(0x28000000);
        }
        else{
            l02.setBackgroundColor(0x00000000);
        }
    }

    /**
     * Assumes fr is set, which init guarantees; before init this throws instead of returning.
     */
    @Override
    public byte getCurrFragment(){
        return ((IFragment)fr).getType();
    }

    /**
     * Unlike showCancel and showTalk, this does not post to the UI thread, so callers must already
     * be on it.
     */
    @Override
    public void showClose(){
        if(closes != null){
            closes.dismiss();
            closes = null;
        }

        closes = new CloseDialogs(this, R.style.popDialog);
        closes.show();
    }

    /**
     * timerCheck is set on the calling thread, and a true value makes timer() close the message
     * after five ticks. The text goes to Vars.msg and display is requested from coreHandler with
     * 92 (1, 0); title is not used.
     */
    @Override
    public void showMsg(boolean timer, String title, final String contents){
        timerCheck = timer;

        runOnUiThread(new Runnable(){
            public void run(){
                Vars.msg = contents;

                Vars.coreHandler.obtainMessage(92, 1, 0).sendToTarget();
            }
        });
    }

    /**
     * Marks the history as opened from the first path (callHistoryFrom = 1) and builds the cancel
     * message from the first call in callTodayList, which must be non-empty.
     */
    @Override
    public void showCancelConfirm(){
        runOnUiThread(new Runnable(){
            public void run(){
                Vars.callHistoryFrom = 1;
                // Detail and name are joined by a space and trimmed, so an empty detail leaves no
                // leading space.
                Vars.msg = "\uc218\ud589 \uc911\uc778 [" + (Vars.callTodayList.get(0).getStartdetail() + " " + Vars.callTodayList.get(0).getStartname()).trim() + "] \ucf5c\uc774 \ucde8\uc18c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";

                Vars.coreHandler.obtainMessage(92, 1, 0).sendToTarget();
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from background threads; a cancel dialog already
     * showing is replaced.
     */
    @Override
    public void showCancel(){
        runOnUiThread(new Runnable(){
            public void run(){
                if(cancels != null){
                    cancels.dismiss();
                    cancels = null;
                }

                cancels = new CancelDialogs(Mains.this, R.style.popDialog);
                cancels.show();
            }
        });
    }

    /**
     * Creates the dialog directly, so it must be called on the UI thread.
     */
    @Override
    public void showTimer(){
        if(timers != null){
            timers.dismiss();
            timers = null;
        }

        timers = new TimerDialogs(this, R.style.popDialog);
        timers.show();
    }

    /**
     * Posted to the UI thread and replaces any message dialog already showing.
     */
    @Override
    public void showTalk(){
        runOnUiThread(new Runnable(){
            public void run(){
                if(msgs != null){
                    msgs.dismiss();
                    msgs = null;
                }

                msgs = new MsgDialogs(Mains.this, R.style.popDialog);
                msgs.show();
            }
        });
    }

    /**
     * Switches the shown fragment by code on the UI thread. 54 only forwards a refresh, a code
     * equal to the current type refreshes in place, and 88 resolves to the stored previous screen.
     * Any other code replaces the container with the matching cached fragment and sets the header
     * for it.
     */
    @Override
    public void changeFragment(final byte code){
        // Written before posting so the runnable can rewrite it when resolving 88; the runnable
        // chooses the screen from cfCode, not from the captured code.
        cfCode = code;

        runOnUiThread(new Runnable(){
            public void run(){
                // Calls made before init has shown the first fragment are ignored.
                if(fr == null){
                    return;
                }

                IFragment fragment = ((IFragment)fr);

                try{
                    // Code 54 never switches screens; it is forwarded as a refresh code to the
                    // current fragment.
                    if(code == 54){
                        fragment.refreshData(code);
                        return;
                    }
                    else if(code == fragment.getType()){
                        // Requesting the screen already shown refreshes it without a transaction
                        // or back stack entry. Screen 100 gets refresh code 111, screen 25 also
                        // rebuilds its title from the call status, and all others get 56.
                        if(fragment.getType() == 100){
                            fragment.refreshData((byte)111);
                        }
                        else if(fragment.getType()== 25){
                            CallDto dto = null;
                            if(Vars.callDetailFrom == 1){
                                dto = Vars.callTodayList.get(Vars.callDetailPos);
                            }
                            else{
                                dto = Vars.callHistoryList.get(Vars.callDetailPos);
                            }

                            // The four titles follow the call's res: one each for 1, 2 and 3, and
                            // the last one for any other value.
                            if(dto.getRes() == 1){
                                t01.setText("\ubc30\ucc28\uc644\ub8cc");
                            }
                            else if(dto.getRes() == 2){
                                t01.setText("\uc6b4\ud589\uc911");
                            }
                            else if(dto.getRes() == 3){
                                t01.setText("\uc6b4\ud589\uc644\ub8cc");
                            }
                            else{
                                t01.setText("\uc624\ub354\ucde8\uc18c");
                            }

                            v01.setVisibility(View.VISIBLE);
                            v02.setVisibility(View.GONE);

                            t01.setVisibility(View.VISIBLE);
                            v03.setVisibility(View.GONE);
                            v05.setVisibility(View.GONE);
                            v06.setVisibility(View.GONE);

                            ((IFragment)fr).refreshData((byte)56);
                        }
                        else{
                            ((IFragment)fr).refreshData((byte)56);
                        }
                        return;
                    }

                    ft = getFragmentManager().beginTransaction();

                    // 88 means "go back": return to the previously shown fragment
                    if(cfCode == 88){
                        cfCode = oldFragmentCode;

                        // 21, or 84 after the driver has started, resolves to 85. For example,
                        // with oldFragmentCode 84 and Vars.isStart true, going back shows Waits
                        // instead of Rests.
                        if(cfCode == 21 || Vars.isStart && cfCode == 84){
                            cfCode = 85;
                        }
                    }

                    // Records the screen being left, except for a request of 21. Because 88 also
                    // records, repeated 88 calls toggle: from Infos (61) to Menus (86), then 88
                    // shows Infos and stores 86, and the next 88 shows Menus again.
                    if(code != 21){
                        oldFragmentCode = fragment.getType();
                    }

                    // Every non-home screen shows the back button and title and hides the logo and
                    // menu button. The refresh button is shown only for 36, 95, 31, 61 and 37.
                    if(cfCode == 36){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\uc6b4\ud589\ub0b4\uc5ed");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.VISIBLE);

                        // The fragment is created on first visit and refreshed with 56 on later
                        // visits before it is attached again.
                        if(callFruits == null){
                            callFruits = new CallFruits();
                        }
                        else{
                            ((IFragment)callFruits).refreshData((byte)56);
                        }

                        fr = callFruits;
                    }
                    else if(cfCode == 95){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\uc6b4\ud589\ub0b4\uc5ed\uc0c1\uc138");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.VISIBLE);

                        if(callHistorys == null){
                            callHistorys = new CallHistorys();
                        }
                        else{
                            ((IFragment)callHistorys).refreshData((byte)56);
                        }

                        fr = callHistorys;
                    }
                    else if(cfCode == 25){
                        // The detail comes from today's list or from the history list, chosen by
                        // callDetailFrom and indexed by callDetailPos; an out-of-range index
                        // throws, and the catch below keeps the current screen.
                        CallDto dto = null;
                        if(Vars.callDetailFrom == 1){
                            dto = Vars.callTodayList.get(Vars.callDetailPos);
                        }
                        else{
                            dto = Vars.callHistoryList.get(Vars.callDetailPos);
                        }

                        if(dto.getRes() == 1){
                            t01.setText("\ubc30\ucc28\uc644\ub8cc");
                        }
                        else if(dto.getRes() == 2){
                            t01.setText("\uc6b4\ud589\uc911");
                        }
                        else if(dto.getRes() == 3){
                            t01.setText("\uc6b4\ud589\uc644\ub8cc");
                        }
                        else{
                            t01.setText("\uc624\ub354\ucde8\uc18c");
                        }

                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.GONE);

                        if(callDetails == null){
                            callDetails = new CallDetails();
                        }
                        else{
                            ((IFragment)callDetails).refreshData((byte)56);
                        }

                        fr = callDetails;
                    }
                    else if(cfCode == 31){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\uacf5\uc9c0\uc0ac\ud56d");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.VISIBLE);

                        if(notiLists == null){
                            notiLists = new NotiLists();
                        }
                        else{
                            ((IFragment)notiLists).refreshData((byte)56);
                        }

                        fr = notiLists;
                    }
                    else if(cfCode == 61){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\uae30\uc0ac\uc815\ubcf4");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.VISIBLE);

                        if(infos == null){
                            infos = new Infos();
                        }
                        else{
                            ((IFragment)infos).refreshData((byte)56);
                        }

                        fr = infos;
                    }
                    else if(cfCode == 86){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\uba54 \ub274");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.GONE);

                        // Menus and Setups are reused without a refresh call when revisited.
                        if(menus == null){
                            menus = new Menus();
                        }

                        fr = menus;
                    }
                    else if(cfCode == 100){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\ud658\uacbd\uc124\uc815");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.GONE);

                        if(setups == null){
                            setups = new Setups();
                        }

                        fr = setups;
                    }
                    else if(cfCode == 37){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\ub300\uae30\uc9c0\uc5ed");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.VISIBLE);

                        if(waitAreas == null){
                            waitAreas = new WaitAreas();
                        }
                        else{
                            ((IFragment)waitAreas).refreshData((byte)56);
                        }

                        fr = waitAreas;
                    }
                    else if(cfCode == 94){
                        v01.setVisibility(View.VISIBLE);
                        v02.setVisibility(View.GONE);

                        t01.setText("\ub300\uae30\uc624\ub354");
                        t01.setVisibility(View.VISIBLE);
                        v03.setVisibility(View.GONE);
                        v05.setVisibility(View.GONE);
                        v06.setVisibility(View.GONE);

                        if(callNows == null){
                            callNows = new CallNows();
                        }
                        else{
                            ((IFragment)callNows).refreshData((byte)56);
                        }

                        fr = callNows;
                    }
                    else if(cfCode == 85){
                        // Overrides the value recorded above, so a later 88 requested from Waits
                        // resolves to Waits itself.
                        oldFragmentCode = 85;

                        v01.setVisibility(View.INVISIBLE);
                        v02.setVisibility(View.VISIBLE);

                        t01.setVisibility(View.GONE);
                        v03.setVisibility(View.VISIBLE);
                        v05.setVisibility(View.VISIBLE);
                        v06.setVisibility(View.GONE);

                        if(waits == null){
                            waits = new Waits();
                        }

                        fr = waits;

                        // The first entry after login sets isLogin and isStart and refreshes with
                        // 111; later entries refresh with 56.
                        if(Vars.isLogin){
                            ((IFragment)fr).refreshData((byte)56);
                        }
                        else{
                            Vars.isLogin		= true;
                            Vars.isStart		= true;
                            ((IFragment)fr).refreshData((byte)111);
                        }
                    }
                    else{
                        // Fallback for 84 and for any code not matched above, including 21 and a
                        // resolved 88 that matches no branch: it shows Rests and refreshes it
                        // every time, even right after creating it.
                        v01.setVisibility(View.INVISIBLE);
                        v02.setVisibility(View.VISIBLE);

                        t01.setVisibility(View.GONE);
                        v03.setVisibility(View.VISIBLE);
                        v05.setVisibility(View.VISIBLE);
                        v06.setVisibility(View.GONE);

                        if(rests == null){
                            rests = new Rests();
                        }

                        fr = rests;
                        ((IFragment)fr).refreshData((byte)56);
                    }

                    // Each switch adds a back stack entry, but onKeyDown consumes the back key, so
                    // these entries are not popped by it. commitAllowingStateLoss lets the switch
                    // go through even when the runnable runs after the state was saved.
                    ft.replace(R.id.maF01, fr);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
                catch(Exception e){
                    // A failure, such as a bad list index, leaves the earlier fragment and header
                    // in place.
                    Log.e("MAIN", Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * DriverDto.navi picks the navigator: 1 for T map, 2 for the ollehnavi URI scheme, and
     * anything else for Kakao Navi. code 1 routes to the start point of callTodayList entry pos, 2
     * routes to its end point, and other codes just open the app.
     */
    @Override
    public void routeMap(final byte code, final byte pos){
        Log.e("MAIN", "ROUTE MAP CODE :: " + code + " // POS :: " + pos + " // " + DriverDto.navi);

        if(DriverDto.navi == 1){ //T MAP
            String packageName = "com.skt.tmap.ku";
            // getLaunchIntentForPackage returns null when the package is not installed, so
            // addFlags below throws and the not-installed message is shown.
            Intent i = getPackageManager().getLaunchIntentForPackage(packageName);

            try{
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            catch(Exception e){
                showMsg(false, "\ud2f0\ub9f5 \ubbf8\uc124\uce58", "\ud2f0\ub9f5\uc744 \uba3c\uc800 \uc124\uce58\ud574 \uc8fc\uc138\uc694.");
                return;
            }

            try{
                // On first use the route is started only from the authentication success callback.
                // A failed authentication only logs, and because tmapTapi is then non-null, later
                // calls skip authentication and go to the direct branch.
                if(tmapTapi == null){
                    try{
                        tmapTapi = new TMapTapi(Vars.mContext);
                        tmapTapi.setSKTMapAuthentication("YOUR_TMAP_API_KEY");
                        tmapTapi.setOnAuthenticationListener(new TMapTapi.OnAuthenticationListenerCallback(){
                            @Override
                            public void SKTMapApikeyFailed(String errorMsg) {
                                Log.e("CD", "\ud2f0\ub9f5 \uc778\uc99d \uc2e4\ud328");
                            }

                            @Override
                            public void SKTMapApikeySucceed() {
                                try{
                                    // The place name is detail plus name, trimmed. Coordinates are
                                    // narrowed from double to float, which keeps about seven
                                    // significant digits, so 127.0276543 becomes roughly
                                    // 127.02765.
                                    if(code == 1){
                                        tmapTapi.invokeRoute((Vars.callTodayList.get(pos).getStartdetail() + " " + Vars.callTodayList.get(pos).getStartname()).trim(), (float)Vars.callTodayList.get(pos).getSdx(), (float)Vars.callTodayList.get(pos).getSdy());
                                    }
                                    else if(code == 2){
                                        tmapTapi.invokeRoute((Vars.callTodayList.get(pos).getEnddetail() + " " + Vars.callTodayList.get(pos).getEndname()).trim(), (float)Vars.callTodayList.get(pos).getEdx(), (float)Vars.callTodayList.get(pos).getEdy());
                                    }
                                    else{
                                        tmapTapi.invokeSafeDrive();
                                    }
                                }
                                catch(Exception e){
                                    tmapTapi.invokeSafeDrive();
                                }
                            }
                        });
                    }
                    catch(Exception e){

                    }
                }
                else{
                    if(code == 1){
                        tmapTapi.invokeRoute((Vars.callTodayList.get(pos).getStartdetail() + " " + Vars.callTodayList.get(pos).getStartname()).trim(), (float)Vars.callTodayList.get(pos).getSdx(), (float)Vars.callTodayList.get(pos).getSdy());
                    }
                    else if(code == 2){
                        tmapTapi.invokeRoute((Vars.callTodayList.get(pos).getEnddetail() + " " + Vars.callTodayList.get(pos).getEndname()).trim(), (float)Vars.callTodayList.get(pos).getEdx(), (float)Vars.callTodayList.get(pos).getEdy());
                    }
                    else{
                        tmapTapi.invokeSafeDrive();
                    }
                }
            }
            catch(Exception e){
                // Any failure falls back to plain driving mode; if tmapTapi was never created,
                // that call throws too and the not-installed message is shown.
                try{
                    this.tmapTapi.invokeSafeDrive();
                }
                catch(Exception e2){
                    showMsg(false, "\ud2f0\ub9f5 \ubbf8\uc124\uce58", "\ud2f0\ub9f5\uc744 \uba3c\uc800 \uc124\uce58\ud574 \uc8fc\uc138\uc694.");
                }
            }
        }
        else if(DriverDto.navi == 2){ //OLLEH NAVI
            // The routeguide URI lists the end point as (y, x), with the dy value first. Codes
            // other than 1 and 2 open the app's home URI.
            try{
                Intent i = new Intent();

                if(code == 1){
                    i.setData(Uri.parse("ollehnavi://ollehnavi.kt.com/?method=routeguide&end=(" + Vars.callTodayList.get(pos).getSdy() + "," + Vars.callTodayList.get(pos).getSdx() + ")"));
                }
                else if(code == 2){
                    i.setData(Uri.parse("ollehnavi://ollehnavi.kt.com/?method=routeguide&end=(" + Vars.callTodayList.get(pos).getEdy() + "," + Vars.callTodayList.get(pos).getEdx() + ")"));
                }
                else{
                    i.setData(Uri.parse("ollehnavi://ollehnavi.kt.com"));
                }

                try{
                    startActivity(i);
                }
                catch(Exception e){
                    // startActivity throws when no installed app handles the ollehnavi scheme.
                    showMsg(false, "\uc6d0\ub0b4\ube44 \ubbf8\uc124\uce58", "\uc6d0\ub0b4\ube44\ub97c \uba3c\uc800 \uc124\uce58\ud574 \uc8fc\uc138\uc694.");
                }
            }
            catch(Exception e){
                // Reached when building the route URI fails, for example on a bad pos; the app is
                // opened without a destination instead.
                Intent i = new Intent();

                try{
                    i.setData(Uri.parse("ollehnavi://ollehnavi.kt.com"));
                    startActivity(i);
                }
                catch(Exception e2){
                    showMsg(false, "\uc6d0\ub0b4\ube44 \ubbf8\uc124\uce58", "\uc6d0\ub0b4\ube44\ub97c \uba3c\uc800 \uc124\uce58\ud574 \uc8fc\uc138\uc694.");
                }
            }
        }
        else{
            // Code 5 only launches the app by package name, with no destination.
            if(code == 5){ //KAKAO NAVI
                String packageName = "com.locnall.KimGiSa";
                Intent i = getPackageManager().getLaunchIntentForPackage(packageName);

                try{
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                catch(Exception e){
                    showMsg(false, "\uce74\uce74\uc624\ub0b4\ube44 \ubbf8\uc124\uce58", "\uce74\uce74\uc624\ub0b4\ube44\ub97c \uba3c\uc800 \uc124\uce58\ud574 \uc8fc\uc138\uc694.");
                }
            }
            else{
                try{
                    // Only codes 1 and 2 set a destination, so other codes pass null to the
                    // builder. Any exception from building or navigating falls back to launching
                    // the app.
                    Location destination = null;
                    Intent i = new Intent();

                    if(code == 1){
                        destination = Location.newBuilder("\ucd9c\ubc1c\uc9c0", Vars.callTodayList.get(pos).getSdx(), Vars.callTodayList.get(pos).getSdy()).build();
                    }
                    else if(code == 2){
                        destination = Location.newBuilder("\ub3c4\ucc29\uc9c0", Vars.callTodayList.get(pos).getEdx(), Vars.callTodayList.get(pos).getEdy()).build();
                    }

                    // Coordinates are sent as WGS84, and the route uses the first vehicle type and
                    // the shortest-path option.
                    NaviOptions options = NaviOptions.newBuilder().setCoordType(CoordType.WGS84)
                            .setVehicleType(VehicleType.FIRST).setRpOption(RpOption.SHORTEST).build();

                    KakaoNaviParams.Builder builder = KakaoNaviParams.newBuilder(destination).setNaviOptions(options);
                    KakaoNaviService.getInstance().navigate(this, builder.build());
                }
                catch(Exception e){
                    String packageName = "com.locnall.KimGiSa";
                    Intent i = getPackageManager().getLaunchIntentForPackage(packageName);

                    try{
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    catch(Exception e2){
                        showMsg(false, "\uce74\uce74\uc624\ub0b4\ube44 \ubbf8\uc124\uce58", "\uce74\uce74\uc624\ub0b4\ube44\ub97c \uba3c\uc800 \uc124\uce58\ud574 \uc8fc\uc138\uc694.");
                    }
                }
            }
        }
    }

    /**
     * Asks Play for update info asynchronously. what 1 installs an update that has already
     * downloaded; what 2 starts a flexible update with request code 17, which onActivityResult
     * ignores. Other values do nothing, and failures of the task, including getResult throwing,
     * are dropped silently.
     */
    @Override
    public void updateCheck(int what){
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        final int code = what;

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> t) {
                try{
                    AppUpdateInfo appUpdateInfo = t.getResult();

                    // completeUpdate installs the downloaded flexible update and restarts the app,
                    // so it is called only when the status is DOWNLOADED.
                    if(code == 1){
                        Log.e("Text ::", " Status :: " + appUpdateInfo.installStatus() + "// Pakage ::" + appUpdateInfo.packageName() +
                                "// Avail :: " + appUpdateInfo.updateAvailability() + "// Vcode :: " + appUpdateInfo.availableVersionCode());

                        if(appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
                            appUpdateManager.completeUpdate();
                    }

                    // The flexible flow lets the driver keep using the app while the update
                    // downloads; completion is left to a later call with code 1.
                    if(code == 2){
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ){
                            Log.e("Text ::", "UpdateAvailability.UPDATE_AVAILABLE");

                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, Mains.this, 17);
                            } catch (Exception e) {
                                Log.e("Vars:", e.toString());
                            }
                        }else if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE ){
                            Log.e("Text ::", "UpdateAvailability.UPDATE_NOT_AVAILABLE");
                        }
                    }
                }
                catch(Exception e){

                }
            }
        });
    }

    @Override
    public void waitAreaChanged(int tabPos, byte pos) {

    }
}
