/*
 * Shows an incoming call offer as a full-screen activity over the lock screen, fills its text from
 * the shared Vars.callDto, and loops sound 9 and an image animation while a Timer counts
 * DriverDto.waitSec seconds down on screen. The acceptPressed flag lets only the first answer
 * count. Button cbT11 or Back sends message 23 with 1 and finishes, button cbT12 opens the main
 * context's timer and sends 22 with 0, and the timeout sends 23 with 2, plays sound 4 and closes.
 * An intent with code 98 finishes without sending anything, and each of these paths stops the
 * ring, animation, timer and speech engine.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.ICommon;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallBriefs extends Activity implements View.OnClickListener {
	/**
	 * Set by the first Back press, button click or timeout; after that further presses are
	 * ignored, setData starts no ring and TimerJob cancels the timer on its next tick.
	 */
	private boolean acceptPressed = false;
	/**
	 * Seconds counted so far; the screen shows waitSec minus this value. As a byte it holds counts
	 * from 0 to 127.
	 */
	private byte callSec = 0;
	private TextToSpeech tts = null;
	
	private ImageView iv01 = null;
	private TextView t00 = null, t01 = null, t02 = null, t03 = null, t04 = null,
			 t05 = null, t06 = null, t11 = null, t12 = null;
	private AnimationDrawable ani = null;
	private Timer timer = null;
	/**
	 * The looping ring from PlaySoundHandler, stopped through its ICommon stops() and then
	 * dropped.
	 */
	private Thread playThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int apiLevel = Build.VERSION.SDK_INT;
		int overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		// TYPE_APPLICATION_OVERLAY exists only from API 26, so older devices fall back to
		// TYPE_PHONE.
		if(apiLevel < 26)
			overlayType = WindowManager.LayoutParams.TYPE_PHONE;
		// Keeps the screen on, wakes it and shows this window above the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setType(overlayType);
		// A new wake lock is taken only when Vars.wakeLock already holds one; it replaces the
		// stored lock and, acquired with a 3000 ms timeout, releases itself after three seconds.
		if (Vars.wakeLock != null) {
			if (Vars.pm == null)
				Vars.pm = (PowerManager)getApplication().getSystemService(POWER_SERVICE); 
			Vars.wakeLock = Vars.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | 
					PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
					this.getClass().getSimpleName());
			Vars.wakeLock.acquire(3000);
		}
		// The theme is set before super.onCreate so the window is built with it.
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		acceptPressed = false;
		callSec = 0;
		init();
	}
	
	private void init() {
		// The layout follows the current orientation; both layouts must hold the cbT and cbIV01
		// ids used below.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			setContentView(R.layout.callbrief);
		else
			setContentView(R.layout.callbrief_land);
		
		t00 = (TextView)findViewById(R.id.cbT01);
		t01 = (TextView)findViewById(R.id.cbT01);
		t02 = (TextView)findViewById(R.id.cbT02);
		t03 = (TextView)findViewById(R.id.cbT03);
		t04 = (TextView)findViewById(R.id.cbT04);
		t05 = (TextView)findViewById(R.id.cbT05);
		t06 = (TextView)findViewById(R.id.cbT06);
		t11 = (TextView)findViewById(R.id.cbT11);
		t12 = (TextView)findViewById(R.id.cbT12);
		iv01 = (ImageView)findViewById(R.id.cbIV01);

		// The cbIV01 image must carry an AnimationDrawable, or this cast throws and onCreate
		// fails.
		ani = (AnimationDrawable)iv01.getDrawable();
		
		t00.setTypeface(Vars.fontNormal);
		t01.setTypeface(Vars.fontNormal);
		t02.setTypeface(Vars.fontNormal);
		t03.setTypeface(Vars.fontNormal);
		t04.setTypeface(Vars.fontNormal);
		t05.setTypeface(Vars.fontNormal);
		t06.setTypeface(Vars.fontNormal);
		t11.setTypeface(Vars.fontBold);
		t12.setTypeface(Vars.fontBold);
		
		try {
			if (DriverDto.isUseTTS) {
				// A re-run after a configuration change shuts the earlier engine down first.
				if (tts != null)
					tts.shutdown();
				// Built only when DriverDto.isUseTTS is set; onInit runs later, selects Korean on
				// success, and otherwise opens the system speech settings in a new task, through
				// the settings action from API 14 and the explicit settings component below that.
				// Any exception here is logged and init still goes on to setData.
				tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS)
							tts.setLanguage(Locale.KOREAN);
						else {
							Intent intent = new Intent();
							if(Build.VERSION.SDK_INT >= 14) {
								intent.setAction("com.android.settings.TTS_SETTINGS");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							} else {
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setComponent(new ComponentName(
										"com.android.settings", "com.android.settings.TextToSpeechSettings"));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							startActivity(intent);
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e("CALLBRIEF", Log.getStackTraceString(e));
		}
		
		setData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// init() runs setData(), which restarts the ring sound and the countdown timer; the
		// answer and the seconds already counted are kept.
		init();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled here; other keys go straight to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A Back press after any answer is consumed, so the offer screen stays open.
			if (acceptPressed)
				return true;
			acceptPressed = true;

			if (playThread != null) {
				((ICommon)playThread).stops();
				playThread = null;
			}
			ani.stop();
			if (timer != null)
				timer.cancel();
			timer = null;
			if (tts != null) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
			
			// Sends the same message as button cbT11 but skips close(), so message 21 is not
			// posted to coreHandler.
			SendData.longData((byte) 23, (byte) 1);
			Vars.callDto.clear();
			Vars.isCall = false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A missing "code" extra reads as 98, so such an intent also closes the screen; other
		// codes are only logged.
		byte code = intent.getByteExtra("code", (byte) 98);
		Log.e("CB", "NEW INTENT CODE :: "+code);
		if (code == 98) {
			if (timer != null)
				timer.cancel();
			timer = null;
			ani.stop();
			if (playThread != null) {
				((ICommon)playThread).stops();
				playThread = null;
			}
			if (tts != null) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
			// No message goes out through SendData on this path.
			Vars.callDto.clear();
			Vars.isCall = false;
			finish();
		}
	}
	
	private void setData() {
		try {
			// Sound 9 keeps playing until a button, Back, timeout or close stops it. A ring left
			// from an earlier run is stopped first, and none starts once the call is answered.
			if (playThread != null)
				((ICommon)playThread).stops();
			playThread = null;
			if (!acceptPressed) {
				playThread = new PlaySoundHandler((byte) 9, false);
				playThread.start();
			}
		} catch (Exception e) {
			Log.e("CALLBRIEF", Log.getStackTraceString(e));
		}
		
		t11.setOnClickListener(this);
		t12.setOnClickListener(this);
		
		ani.start();
		try {
			t01.setText("여기서 " + Vars.callDto.getRealdist());
			// App calls get a red [앱콜] tag, built from HTML, before the start name.
			if (Vars.callDto.isApp())
				t02.setText(Html.fromHtml("<font color=\"#FF0000\">[앱콜]</font>"+Vars.callDto.getStartname().trim()));
			else
				t02.setText(Vars.callDto.getStartname().trim());
			t03.setText((Vars.callDto.getStartgu()+" "+Vars.callDto.getStartdong()).trim());
			// The destination fills two lines, picked in this order: all of enddong, enddetail and
			// endname empty gives the no-destination text; only enddong set shows enddong alone;
			// enddetail without endname shows enddetail over gu and dong; any endname takes the
			// first line. The getters must not return null, and an exception in this block also
			// skips starting the timer.
			if (Vars.callDto.getEnddong().equals("") && Vars.callDto.getEnddetail().equals("") && Vars.callDto.getEndname().equals("")) {
				t04.setText("목적지 없음");
				t05.setText("");
			} else {
				if(Vars.callDto.getEnddetail().equals("") && Vars.callDto.getEndname().equals("")) {
					t04.setText(Vars.callDto.getEnddong().trim());
					t05.setText("");
				} else if (!Vars.callDto.getEnddetail().equals("") && Vars.callDto.getEndname().equals("")) {
					t04.setText(Vars.callDto.getEnddetail().trim());
					t05.setText((Vars.callDto.getEndgu()+" "+Vars.callDto.getEnddong()).trim());
				} else {
					t04.setText(Vars.callDto.getEndname().trim());
					t05.setText((Vars.callDto.getEndgu()+" "+Vars.callDto.getEnddong()).trim());
				}
			}				
			// 콜 수락까지 남은 시간
			t06.setText((DriverDto.waitSec - callSec)+"");
			
			// Cancels any earlier timer so a re-run of setData never leaves two countdowns
			// ticking; once the call is answered, the new one ends on its first tick.
			if (timer != null)
				timer.cancel();
			
			timer = new Timer();
			// First tick after one second, then every second. With waitSec 15 the display starts
			// at 15, ticks 1 to 14 bring it to 1, and tick 15 finds callSec 14 >= 14 and times
			// out, about 15 s in.
			timer.schedule(new TimerJob(), 1000, 1000);
		} catch (Exception e) {
			Log.e("CALLBRIEF", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Shared exit for button cbT11 and the timeout; unlike Back and code 98 it also posts message
	 * 21 with zero arguments to Vars.coreHandler. It touches views and finishes, so it must run on
	 * the UI thread.
	 */
	private void close() {
		if (timer != null)
			timer.cancel();
		timer = null;
		ani.stop();
		if (playThread != null) {
			((ICommon)playThread).stops();
			playThread = null;
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		Vars.callDto.clear();
		Vars.isCall = false;
		Vars.coreHandler.obtainMessage(21, 0, 0).sendToTarget();
		finish();
	}
	
	@Override
	public void onClick(View view) {
		// Click sound 1 plays on every click, and the ring is stopped before the acceptPressed
		// check, so a repeated press still silences it.
		new PlaySoundHandler((byte) 1, false).start();
		if (playThread != null) {
			((ICommon)playThread).stops();
			playThread = null;
		}
		if (acceptPressed)
			return;
		acceptPressed = true;
		ani.stop();
		if (timer != null)
			timer.cancel();
		timer = null;
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		// cbT12 leaves the screen open and keeps Vars.callDto and Vars.isCall as they are; only
		// cbT11 closes.
		if (view.getId() == R.id.cbT11) {
			SendData.longData((byte) 23, (byte) 1);
			close();
		} else if (view.getId() == R.id.cbT12) {
			((MainFuncs)Vars.mContext).showTimer();
			SendData.longData((byte) 22, (byte) 0);
		}
	}
	
	/**
	 * Runs on the Timer thread, so view updates and close() go through runOnUiThread.
	 */
	class TimerJob extends TimerTask {
		@Override
		public void run() {
			if (acceptPressed) {
				if (timer != null)
					timer.cancel();
				timer = null;
				return;
			}
			
			if (callSec >= (DriverDto.waitSec - 1)) {
				// acceptPressed is set at once, so a tick that fires before close() runs on the UI
				// thread cancels the timer instead of counting again.
				acceptPressed = true;
				callSec = 0;
				SendData.longData((byte) 23, (byte) 2);
				// Vars.isCall is cleared here and again in close().
				Vars.isCall = false;
				// 시간 초과로 인한 콜 거절시 사운드 발생
				new PlaySoundHandler((byte) 4, false).start();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			} else {
				callSec++;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						t06.setText(String.format("%d", (DriverDto.waitSec - callSec)));
					}
				});
			}
		}
	}
}
