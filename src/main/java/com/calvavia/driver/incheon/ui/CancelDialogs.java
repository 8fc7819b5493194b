/*
 * Dialog offering three cancel reasons for the first call in Vars.callTodayList. Choosing one
 * builds a fixed-size packet, queues it on Vars.sendList, marks that no call is active, points the
 * history screen at today's list and sends message 93 to Vars.coreHandler. Every click, reason or
 * not, plays a click sound and asks the MainFuncs context to close the dialog. The constructor
 * sizes the content view as a square derived from the screen size.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class CancelDialogs extends Dialog implements View.OnClickListener {
	
	private View l01 = null; 
	private TextView t01 = null;
	private TextView t02 = null;
	private TextView t03 = null;
	private TextView t04 = null;
	
	public CancelDialogs(Context context, int theme) {
		super(context, theme);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.cancel_dialog);
	    
	    l01 = findViewById(R.id.cadL01);
	    t01 = (TextView)findViewById(R.id.cadT01);
	    t02 = (TextView)findViewById(R.id.cadT02);
	    t03 = (TextView)findViewById(R.id.cadT03);
	    t04 = (TextView)findViewById(R.id.cadT04);
	    
	    t01.setTypeface(Vars.fontNormal);
	    t02.setTypeface(Vars.fontNormal);
	    t03.setTypeface(Vars.fontNormal);
	    t04.setTypeface(Vars.fontBold);
	    
	    // The square side is the available width less 80dp, with a margin of 0 if the conversion
	    // fails. Example: portrait with topParam.width 1080 and 80dp = 240px at density 3 gives
	    // 840 by 840. In landscape, screenMode 1 uses sWidth and any other mode uses sHeight.
	    int dp = 0;
	    try {
			dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
	    } catch (Exception ex) {
	    	dp = 0;
	    }
	    short size = 0;
			    
	    if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	size = (short)(Vars.topParam.width - dp);
	    } else {
	    	if(Vars.screenMode == 1) {
	    	    size = (short)(Vars.sWidth - dp);	    		
	    	} else {
	    	    size = (short)(Vars.sHeight - dp);
	    	}
	    }
	    
		ViewGroup.LayoutParams layoutParams = l01.getLayoutParams();
		layoutParams.width = size;
		layoutParams.height = size;
		l01.setLayoutParams(layoutParams);
	    
	    t01.setOnClickListener(this);
	    t02.setOnClickListener(this);
	    t03.setOnClickListener(this);
	    t04.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch(keyCode) {
			// Back closes through MainFuncs.closeDialog rather than the Dialog's own dismiss, and
			// the menu and 1 keys are consumed so they do nothing.
			case KeyEvent.KEYCODE_BACK: { ((MainFuncs)Vars.mContext).closeDialog(); return true; }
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
		new PlaySoundHandler((byte)1, false).start();
		if(v.getId() == R.id.cadT01 || v.getId() == R.id.cadT02 || v.getId() == R.id.cadT03) {
	    	// did is written at offset 4, the call id at offset 8, and the reason at offset 12 as
	    	// 0, 1 or 2 for the first, second or third option; the other bytes stay as listed.
	    	byte[] sendData = {2,0,14,93,0,0,0,0,0,0,0,0,0,3};
	    	//did
	    	//id
	    	//reason
	    	Funcs.setInt(sendData, DriverDto.did, 4);
	    	// The call id comes from element 0, so the today list must hold at least one call when
	    	// a reason is tapped.
	    	Funcs.setInt(sendData, Vars.callTodayList.get(0).getId(), 8);
	    	
	    	if(v.getId() == R.id.cadT01) {
	    		sendData[12] = 0x00;
	    	} else if(v.getId() == R.id.cadT02) {
	    		sendData[12] = 0x01;
	    	} else {
	    		sendData[12] = 0x02;
	    	}
	    	
	    	Vars.sendList.add(sendData);
	    	Vars.isCall = false;
	    	Vars.callHistoryFrom = 1;
	    	
	    	Vars.coreHandler.obtainMessage(93).sendToTarget();
		}
		
		((MainFuncs)Vars.mContext).closeDialog();
	}
}
