/*
 * Asks the driver to confirm registering in wait area wid and, on confirm, records it and sends
 * the registration. The constructor sizes the content to the screen width minus 80 dp, at 1.5
 * times that width in height. It sizes the button row with Funcs.getItemHeight and writes the
 * title and a question naming the area from Vars.areaDataInfo. Confirm sets DriverDto.waitAreaID,
 * which WaitAreas.setData reads to show the area; both buttons and the back key close through
 * MainFuncs on Vars.mContext.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class WaitDialogs extends Dialog implements View.OnClickListener{
	/**
	 * The area ID given by the caller; it is read only in onClick when confirming.
	 */
	private short wid = 0;
	
	private View iconView = null;
	private View contentLayout = null, buttonLayout = null;
	
	private View extraLayout1 = null, extraLayout2 = null, extraLayout3 = null, extraLayout4 = null;
	
	private TextView 
			titleText = null, messageText = null,
			confirmText = null, cancelText = null;
	
	/**
	 * @param context	:	화면처리를 위해 필요한 Context
	 * @param theme		:	적용할 테마
	 */

	public WaitDialogs(Context context, int theme, short wid){
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.wid = wid;
		
		setContentView(R.layout.wait_dialog);
		
		contentLayout = findViewById(R.id.wdL01);
		buttonLayout = findViewById(R.id.wdL02);
		
		iconView = findViewById(R.id.wdV01);
		
		titleText = (TextView)findViewById(R.id.wdT01);
		
		messageText = (TextView)findViewById(R.id.wdT11);
		
		confirmText = (TextView)findViewById(R.id.wdT21);
		cancelText = (TextView)findViewById(R.id.wdT22);
		
		titleText.setTypeface (Vars.fontBold);
		
		messageText.setTypeface (Vars.fontNormal);
		
		confirmText.setTypeface (Vars.fontBold);
		cancelText.setTypeface (Vars.fontBold);
		
		int margin = 0;
		 
		try {
			margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 80, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
			
		}
		
		short nContentWidth = (short)(Vars.sWidth - margin);
		
		// A width of 840 gives a height of 1260, as in the SMS dialog.
		double contentHeight = (float)nContentWidth * 1.5;
		
		ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
		
		lp.width = nContentWidth;
		lp.height = (short)(contentHeight + 0.5);
		
		contentLayout.setLayoutParams(lp);
		
		short buttonHeight = Funcs.getItemHeight(nContentWidth, 504, 686);
		
		lp = new LinearLayout.LayoutParams(nContentWidth, buttonHeight);
		
		buttonLayout.setLayoutParams(lp);
		
		titleText.setText("대기 진입");
		
		// If areaDataInfo has no entry for wid, the concatenation shows the text null inside the
		// brackets.
		messageText.setText("[" + Vars.areaDataInfo.get(wid) + "] 지역에 대기 등록 하시겠습니까?");
		
		confirmText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keycode, KeyEvent event){
		// Back closes through MainFuncs rather than the default cancel; the 1 and menu keys are
		// consumed.
		switch(keycode) {
		case KeyEvent.KEYCODE_BACK:
			((MainFuncs)Vars.mContext).closeDialog();
			return true;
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
	}

	@Override
	public void onClick(View view) {
		// The sound plays for both confirm and cancel.
		new PlaySoundHandler ((byte) 1, false).start ();

		// Confirm records wid as the wait area and sends the registration, then blocks the UI
		// thread for 100 ms before closing. An interrupt only ends the wait early. Cancel only
		// closes.
		if(view.getId() == R.id.wdT21){
			// Set before the send so that WaitAreas.setData sees the new area on its next refresh.
			DriverDto.waitAreaID = wid;
			SendData.regWait(wid);

			try {
				Thread.sleep (100);
			} catch (Exception e) {
			}
		}

		((MainFuncs)Vars.mContext).closeDialog();
	}
}
