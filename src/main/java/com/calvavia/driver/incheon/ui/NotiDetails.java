/*
 * Shows one notice from Vars.notiList in its own activity, including over the lock screen, picking
 * the entry by the byte "POS" intent extra. onCreate sets the window flags and type, takes a short
 * wake lock when one is already held in Vars, binds and styles the views, and fills them through
 * setData. onNewIntent replaces the position and refills the same views. onDestroy posts message
 * 40 to Vars.coreHandler.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.NotiDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Vars;

public class NotiDetails extends Activity implements android.view.View.OnClickListener {

	private byte pos = -1;

	private View rootLayout = null;
    private View closeButton = null;
    private TextView titleText = null;
    private TextView dateText = null;
    private TextView contentText = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED	// 켜있지 않아도 팝업창 보여주기
        					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON		// 화면 계속 켜져있게 하기
        					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD		// 잠금 풀기
        					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);		// 화면 켜기

		getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		
		// A new partial wake lock that also wakes the screen is created only when Vars.wakeLock is
		// already non-null, and it replaces that shared field. acquire(3000) holds it for at most
		// 3 seconds, after which it releases itself.
		if( Vars.wakeLock != null ) {
			if(Vars.pm == null) Vars.pm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
			Vars.wakeLock = Vars.pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK |
										 		 PowerManager.ACQUIRE_CAUSES_WAKEUP |
										 		 PowerManager.ON_AFTER_RELEASE,
										 		 getClass().getSimpleName());
			Vars.wakeLock.acquire(3000);
        }
        
		// The theme is applied before super.onCreate so the views created afterwards use it, and
		// the no-title request comes before setContentView as Android requires.
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notidetail);

		rootLayout = findViewById(R.id.ndL01);
		closeButton = findViewById(R.id.ndV01);
		titleText = (TextView) findViewById(R.id.ndT01);
		dateText = (TextView) findViewById(R.id.ndT11);
		contentText = (TextView) findViewById(R.id.ndT21);

		// The root view takes the shared Vars.topParam layout params instead of the ones from the
		// layout file.
		rootLayout.setLayoutParams(Vars.topParam);
		
		titleText.setTypeface(Vars.fontNormal);
		dateText.setTypeface(Vars.fontNormal);
		contentText.setTypeface(Vars.fontBold);
		
		closeButton.setOnClickListener(this);
		// A missing POS extra defaults to 0, the first entry of the list.
		pos = getIntent().getByteExtra("POS", (byte) 0);
		
		setData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Message 40 goes to the core handler whenever this activity is destroyed, whether through
		// the close button or by any other path.
		Vars.coreHandler.obtainMessage(40, 0, 0).sendToTarget();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The running instance is reused for a new notice, so pos is replaced and the views are
		// refilled without re-creating the activity.
		pos = intent.getByteExtra("POS", (byte) 0);
		Log.e("NOTIDETAIL", "NEW INTENT RECEIVED :: " + pos);
		setData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
			Log.e("NOTIDETAILS", "PORTRAIT MODE~~~~~~~~~");
		} else {
			Log.e("NOTIDETAILS", "LANDSCAPE MODE~~~~~~~~~");
		}
	}
	
	private void setData() {
		
		// Does nothing until the views are bound. pos indexes Vars.notiList directly, so it must
		// be below the list's size.
		if(titleText == null) return;
		NotiDto real = Vars.notiList.get(this.pos);
		
		titleText.setText(real.getTitle());
		dateText.setText(real.getRegdate());
		contentText.setText(real.getConts());
	}

	@Override
	public void onClick(View v) {
		
		new PlaySoundHandler((byte) 1, false).start();
		
		if(v.getId()==R.id.ndV01) {
			finish();
		}
		
	}
}
