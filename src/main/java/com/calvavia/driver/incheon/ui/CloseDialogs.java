/*
 * Dialog with two buttons: cldT21 closes it through the MainFuncs context, and cldT22 sends code
 * 99 through SendData.shortData and then waits 100 ms without closing. The content area is sized
 * from the screen width.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class CloseDialogs extends Dialog implements View.OnClickListener {
	
	private View l01 = null; 
	private TextView t11 = null;
	private TextView t21 = null;
	private TextView t22 = null;
	
	public CloseDialogs(Context context, int theme) {
		super(context, theme);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.close_dialog);
	    
	    l01 = findViewById(R.id.cldL01);
	    t11 = (TextView)findViewById(R.id.cldT11);
	    t21 = (TextView)findViewById(R.id.cldT21);
	    t22 = (TextView)findViewById(R.id.cldT22);
	    
	    t11.setTypeface(Vars.fontNormal);
	    t21.setTypeface(Vars.fontBold);
	    t22.setTypeface(Vars.fontBold);
	    
	    int dp = 0; 
	    
	    try {
			dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
		} catch (Exception ex) {
			dp = 0;
		}
		
	    // Width is sWidth less 60dp (less nothing if conversion fails), and height is 70% of that,
	    // rounded by adding 0.5 before the cast. For example, sWidth 1080 with 60dp = 180px gives
	    // 900 by 630.
	    short width = (short)(Vars.sWidth - dp);
	    short height = (short)(width * 0.7 + 0.5);
		
		ViewGroup.LayoutParams layoutParams = l01.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		l01.setLayoutParams(layoutParams);
	    
	    // t11 gets a font only and no click listener, so only the two buttons react.
	    t21.setOnClickListener(this);
	    t22.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch(keyCode) {
			// Back closes through MainFuncs, while the menu and 1 keys are swallowed.
			case KeyEvent.KEYCODE_BACK: { ((MainFuncs)Vars.mContext).closeDialog(); return true; }
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_1: return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e("DLG", "ONSTOP");
	}
	
	@Override
	public void onClick(View v) {
		new PlaySoundHandler((byte)1, false).start();
		if(v.getId() == R.id.cldT21) {
			((MainFuncs)Vars.mContext).closeDialog();
		} else {
			SendData.shortData((byte)99);

			// Sleeps on the click thread, and an interruption is ignored.
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		}
	}
}
