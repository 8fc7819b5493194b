/*
 * Activity shown as a message box that displays Vars.msg over the lock screen and wakes the
 * display. When the text is the call-cancel notice, it loops a sound until closed. Closing by the
 * button, the back key or a new intent carrying code 98 stops that sound and reports the cancelled
 * call with SendData code 92, opens location settings when the text is the GPS warning, posts
 * message 92 to Vars.coreHandler and finishes. init builds the layout and is rerun on
 * configuration changes.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.ICommon;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class ConfirmDialogs extends Activity implements android.view.View.OnClickListener {
	
	private View l01 = null; 
	private TextView t11 = null;
	private TextView t21 = null;
	
	private Thread playThread = null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // These window flags make it show above the keyguard, dismiss the keyguard, turn the
	    // screen on and keep it on while shown.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	    					 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
	                         WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	                         WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	  
	  getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
	  
	  // Runs only when a wake lock already exists in Vars; it then replaces Vars.wakeLock with a
	  // new partial lock that wakes the device and releases itself after 3000 ms.
	  if(Vars.wakeLock != null) {
		  if(Vars.pm == null) {
			  Vars.pm = (PowerManager)getApplication().getSystemService(Context.POWER_SERVICE);
		  }
		  Vars.wakeLock = Vars.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
		  Vars.wakeLock.acquire(3000);
	  }
	  
	  super.onCreate(savedInstanceState);
	  
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  init();
	}
	
	private void init() {
	    setContentView(R.layout.confirm_dialog);
	    
	    // The looping sound starts when Vars.msg holds the cancel text, once: a re-run after a
	    // configuration change keeps the sound already playing.
	    if(playThread == null && Vars.msg.indexOf("콜이 취소되었습니다") > -1) {
	    	playThread = new PlaySoundHandler((byte)2, true);
	    	playThread.start();
	    }
	    
	    l01 = findViewById(R.id.cfdL01);
	    t11 = (TextView)findViewById(R.id.cfdT11);
	    t21 = (TextView)findViewById(R.id.cfdT21);
	    
	    t11.setTypeface(Vars.fontNormal);
	    t21.setTypeface(Vars.fontBold);
	    
	    int dp = 0;
	    try {
			dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
	    } catch(Exception ex) {
	    	dp = 0;
	    }
	    
	    short width = 0;
	    short height = 0;
	    
	    // Portrait: width is topParam.width less 80dp and height is 1.3 times that, rounded, so
	    // 1080 less 240 gives 840 by 1092. Landscape gives a square from sWidth in screenMode 1
	    // and from sHeight otherwise.
	    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	width = (short)(Vars.topParam.width - dp);
	    	height = (short)(width * 1.3 + 0.5);
	    } else {
	    	if(Vars.screenMode == 1) {
	    		width = (short)(Vars.sWidth - dp);
	    		height = (short)(width * 1.0f + 0.5);
	    	} else {
	    		width = (short)(Vars.sHeight - dp);
	    		height = (short)(width * 1.0f + 0.5);
	    	}
	    }
		
		ViewGroup.LayoutParams layoutParams = l01.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		l01.setLayoutParams(layoutParams);
	    
		t11.setText(Vars.msg);
		
	    t21.setOnClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    // Only code 98 closes the dialog; a missing extra reads as 0 and leaves it up.
	    byte msg =  intent.getByteExtra("code", (byte)0);
	    if(msg == 98){
	        close();
	    }
	}
	
	@Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    init();
	  	super.onConfigurationChanged(newConfig);
	  }
	
	private void close() {
		if(Vars.msg.indexOf("GPS설정에 문제가 있을 수 있습니다.") > -1) {
    		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    		startActivity(intent);
    	}
		
		// playThread is set only for the cancel notice, so the cancel report is sent only in that
		// case, and callTodayList must then hold a call.
		if(playThread != null) {
			((ICommon)playThread).stops();
			playThread = null;
			
			SendData.middleData((byte)92, Vars.callTodayList.get(0).getId());
		}
		
		// Posted on every close, whatever the message was.
		Vars.coreHandler.obtainMessage(92, 0, 0).sendToTarget();
		
		finish();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK: { close(); return true; }
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_1: return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.cfdT21) {
			close();
		}
	}
}
