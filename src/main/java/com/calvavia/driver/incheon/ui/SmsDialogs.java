/*
 * Builds a no-title dialog sized from the screen width, shows two spanned notices carrying the
 * driver's car number, and turns taps on its text views into a notice sent to toNum. The
 * constructor inflates sms_dialog, sets fonts and size, and formats the car number from
 * DriverDto.carNum. It then registers this as the click listener for all six text views. Sending
 * runs on a new SMSSender thread, and the back key instead closes through the MainFuncs held in
 * Vars.mContext.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.net.SMSSender;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

/**
 * Dialog that shows preset arrival messages for the number in toNum. A tap on any view except the
 * bold text plays a sound and, for a mobile number, sends that notice for the running call and
 * closes the dialog.
 */
public class SmsDialogs extends Dialog implements View.OnClickListener{
	private View contentLayout = null;
	
	private TextView 
		firstText = null, secondText = null, thirdText = null,
		sentMessageText = null, receivedMessageText = null,
		boldText = null;
	
	/**
	 * Empty by default, so a dialog given no number fails the length check in onClick and never
	 * sends.
	 */
	private String toNum = "";
	
	/**
	 * @param context	:	화면처리를 위해 필요한 Context
	 * @param theme		:	적용할 테마
	 */

	public SmsDialogs(Context context, int theme, String toNum){
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.sms_dialog);
		
		this.toNum = toNum;
		
		contentLayout = findViewById(R.id.smsdL01);
		
		firstText = (TextView)findViewById(R.id.smsdT01);
		secondText = (TextView)findViewById(R.id.smsdT02);
		thirdText = (TextView)findViewById(R.id.smsdT03);
		
		sentMessageText = (TextView)findViewById(R.id.smsdT04);
		receivedMessageText = (TextView)findViewById(R.id.smsdT05);
		
		boldText = (TextView)findViewById(R.id.smsdT06);
		
		firstText.setTypeface(Vars.fontNormal);
		secondText.setTypeface(Vars.fontNormal);
		thirdText.setTypeface(Vars.fontNormal);
		
		sentMessageText.setTypeface(Vars.fontNormal);
		receivedMessageText.setTypeface(Vars.fontNormal);
		
		boldText.setTypeface(Vars.fontBold);
		
		int margin = 0;
		 
		try {
			// 80 dp of side margin in pixels; if this throws, the margin stays 0 and the content
			// takes the full screen width.
			margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 80, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
			
		}
		
		short nContentWidth = (short)(Vars.sWidth - margin);
		
		// Height is 1.5 times the width, rounded by the +0.5 below: with Vars.sWidth 1080 and
		// density 3, the margin is 240, the width 840 and the height 1260.
		double contentHeight = (float)nContentWidth * 1.5;
		
		ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
		lp.width = nContentWidth;
		lp.height = (short)(contentHeight + 0.5);
		
		contentLayout.setLayoutParams(lp);
		
		String sCarNo = "";
		
		// A 5-character number is kept whole; any other length keeps only its last 4 characters,
		// so carNum must then hold at least 4.
		if(DriverDto.carNum.length() == 5) {
			sCarNo = DriverDto.carNum;
		} else {
			sCarNo = DriverDto.carNum.substring(DriverDto.carNum.length() - 4);
		}
		
		SpannableStringBuilder sb = new SpannableStringBuilder("잠시 후 도착합니다.\n차량번호는 " + sCarNo + " 입니다.");
		// Offsets count chars: the first line plus its newline is 12, and the label before the
		// number adds 6, so the number starts at 18. The closing " 입니다." adds 5, so the size-20
		// span ends exactly at the end of the text.
		sb.setSpan(new AbsoluteSizeSpan(22, true), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(20, true), 12, 18 + 5 + sCarNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(0xFFDCB969), 18, 18 + sCarNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sentMessageText.setText(sb);
		
		sb = new SpannableStringBuilder("도착했습니다.\n차량번호는 " + sCarNo + " 입니다.");
		// Same layout with an 8-char first line, so the number starts at 14.
		sb.setSpan(new AbsoluteSizeSpan(22, true), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(20, true), 8, 14 + 5 + sCarNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(0xFFDCB969), 14, 14 + sCarNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		receivedMessageText.setText(sb);
		
		firstText.setOnClickListener(this);
		secondText.setOnClickListener(this);
		thirdText.setOnClickListener(this);

		sentMessageText.setOnClickListener(this);
		receivedMessageText.setOnClickListener(this);
		
		boldText.setOnClickListener(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keycode, KeyEvent event){
		switch(keycode) {
		// Back closes through MainFuncs rather than the default cancel; the 1 and menu keys are
		// consumed and do nothing.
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
	}

	@Override
	public void onClick(View v) {
		// The sound plays for every tapped view, including the bold text that sends nothing.
		new PlaySoundHandler((byte) 1, false).start();
		
		// The notice is sent, and the dialog closes, only when toNum is longer than 10 characters
		// and starts with 01 or 07. Otherwise it stays open.
		if(v.getId() != R.id.smsdT06) {
			if(toNum.length() > 10) {
				if(toNum.startsWith("01") || toNum.startsWith("07")) {
					// The minutes the labels say; "arriving" is 0 minutes and "arrived" is code 2.
					byte min = (byte)(v.getId() == R.id.smsdT01 ? 5 : v.getId() == R.id.smsdT02 ? 10 : v.getId() == R.id.smsdT03 ? 15 : 0);
					// Vars.callTodayList must hold at least one call here, because its first
					// entry's id ties the notice to the running call.
					new SMSSender(v.getId() == R.id.smsdT05 ? (byte) 2 : (byte) 0, Vars.callTodayList.get(0).getId(), toNum, min).start();
					// Closes with a plain dismiss, unlike the back key, which goes through
					// closeDialog.
					this.dismiss();
				}
			}
			
		}
	}
}
