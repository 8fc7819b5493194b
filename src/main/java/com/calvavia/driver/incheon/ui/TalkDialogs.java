/*
 * Shows a no-title dialog offering three preset messages and a free-text field, and sends the
 * chosen text through SendData.talk. The constructor inflates talk_dialog and sizes the content to
 * the screen width minus 80 dp, at 1.9 times that width in height. It also sizes the input area
 * with Funcs.getItemHeight and registers this as the click listener for the icon, the options and
 * the send button. Every click that passes the empty-input check ends with MainFuncs.closeDialog
 * on Vars.mContext, which the back key also calls.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class TalkDialogs extends Dialog implements View.OnClickListener{
	private View iconView = null;
	private View contentLayout = null, inputLayout = null;
	
	private TextView
			titleText = null, optionText1 = null,
			optionText2 = null, optionText3 = null,
			sendButton = null;
	
	private EditText messageInput = null;
	
	/**
	 * @param context	:	화면처리를 위해 필요한 Context
	 * @param theme		:	적용할 테마
	 */

	public TalkDialogs(Context context, int theme){
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.talk_dialog);
		
		contentLayout = findViewById(R.id.tdL01);
		inputLayout = findViewById(R.id.tdL02);
		
		iconView = findViewById(R.id.tdV01);
		
		titleText = (TextView)findViewById(R.id.tdT01);
		
		optionText1 = (TextView)findViewById(R.id.tdT11);
		optionText2 = (TextView)findViewById(R.id.tdT12);
		optionText3 = (TextView)findViewById(R.id.tdT13);
		
		messageInput = (EditText)findViewById(R.id.tdE21);
		sendButton = (TextView)findViewById(R.id.tdT31);
		
		titleText.setTypeface (Vars.fontBold);
		
		optionText1.setTypeface (Vars.fontNormal);
		optionText2.setTypeface (Vars.fontNormal);
		optionText3.setTypeface (Vars.fontNormal);
		
		messageInput.setTypeface(Vars.fontNormal);
		
		sendButton.setTypeface(Vars.fontBold);
		
		int margin = 0;
		 
		try {
			margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 80, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
			
		}
		
		short nContentWidth = (short)(Vars.sWidth - margin);
		
		// Taller than the other dialogs: a width of 840 gives a height of 1596.
		double contentHeight = (float)nContentWidth * 1.9;
		
		ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
		lp.width = nContentWidth;
		lp.height = (short)(contentHeight + 0.5);
		
		contentLayout.setLayoutParams(lp);
		
		short inputHeight = Funcs.getItemHeight(nContentWidth, 549, 299);
		
		lp = new LinearLayout.LayoutParams(nContentWidth, inputHeight);
		inputLayout.setLayoutParams(lp);
		
		// A fixed 192 by 192 pixels, not scaled by screen density.
		lp = new LinearLayout.LayoutParams(192, 192);
		iconView.setLayoutParams(lp);
		
		iconView.setOnClickListener(this);
		
		optionText1.setOnClickListener(this);
		optionText2.setOnClickListener(this);
		optionText3.setOnClickListener(this);
		
		sendButton.setOnClickListener(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keycode, KeyEvent event){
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
	public void onClick(View v) {
		// The icon, or any view not matched below, only closes the dialog without sending.
		String message = "";
		
		if(v.getId() == R.id.tdT11 || v.getId() == R.id.tdT12 || v.getId() == R.id.tdT13) {
			// An option sends its own label text exactly as shown, untrimmed.
			message = ((TextView)v).getText().toString();
			SendData.talk(message);
		} else if(v.getId() == R.id.tdT31){
			message = messageInput.getText().toString().trim();
			// Blank or whitespace-only input returns here, leaving the dialog open with nothing
			// sent.
			if(message.length() == 0) return;
			SendData.talk(message);
		}
		((MainFuncs)Vars.mContext).closeDialog();
	}
}
