/*
 * Shows a no-title dialog whose image plays the frame animation from timer_dialog until the dialog
 * stops; no key closes it.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calvavia.driver.incheon.R;

public class TimerDialogs extends Dialog{
	private ImageView animationView = null;
	private View rootView = null;
	private AnimationDrawable animation = null;
	
	/**
	 * @param context	:	화면처리를 위해 필요한 Context
	 * @param theme		:	적용할 테마
	 */

	public TimerDialogs(Context context, int theme){
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.timer_dialog);
		
		rootView = findViewById(R.id.ctdR01);
		
		animationView = (ImageView)findViewById(R.id.ctdIV01);
		
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws.
		animation = (AnimationDrawable)animationView.getDrawable();
		
		// Started only here, so a stopped instance does not animate again and each showing needs a
		// new dialog.
		animation.start();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keycode, KeyEvent event){
		switch(keycode) {
		// Back is consumed along with 1 and menu, so the dialog closes only from code.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keycode, event);
		}
	}
	
	public void onStop() {
		super.onStop();
		Log.e("DLG", "ONSTOP");
		
		if(animation != null) {
			animation.stop();
		}
		
		// Cleared after stopping; the null check above then lets a second onStop pass without
		// touching it.
		animation = null;
	}
}
