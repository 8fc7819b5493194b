/*
 * Shows a message dialog that lists the shared Vars.msgList through a MsgAdapter and lets the user
 * send typed text or one of three quick-message texts. Each send goes out through SendData.talk
 * and is appended to Vars.msgList as an Object[3] holding type 2, an HH:mm time and the text.
 * setData then posts a list refresh to the owner activity's UI thread. onStop recycles and drops
 * the adapter, and the next setData creates a new one. Closing by the back key or the close button
 * goes through MainFuncs.closeDialog.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.adapter.MsgAdapter;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.util.Calendar;

/**
 * Custom dialog class
 */
public class MsgDialogs extends Dialog implements View.OnClickListener {

	private int sid = 0;

	private View rootLayout = null;
	private View closeButton = null;
	private ListView messageList = null;
	private EditText messageInput = null;
	private TextView titleText = null;
	private TextView quickMessage1Text = null;
	private TextView quickMessage2Text = null;
	private TextView quickMessage3Text = null;
	private TextView sendButton = null;
	
	private MsgAdapter msgAdapter = null;
	
	public MsgDialogs(Context context, int ResourceId) {
		super(context, ResourceId);
		
		// The owner activity is set only when the context is an Activity, and setData calls
		// runOnUiThread on it, so this dialog must be built with an Activity context.
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.msg_dialog);

		rootLayout = findViewById(R.id.mdgL01);
		titleText = (TextView) findViewById(R.id.mdgT01);
		quickMessage1Text = (TextView) findViewById(R.id.mdgT11);
		quickMessage2Text = (TextView) findViewById(R.id.mdgT12);
		quickMessage3Text = (TextView) findViewById(R.id.mdgT13);
		closeButton = findViewById(R.id.mdgV01);
		messageList = (ListView) findViewById(R.id.mdgLV11);
		messageInput = (EditText) findViewById(R.id.mdgE21);
		sendButton = (TextView) findViewById(R.id.mdgT31);
		
		titleText.setTypeface(Vars.fontNormal);
		messageInput.setTypeface(Vars.fontNormal);
		sendButton.setTypeface(Vars.fontNormal);
	    
		closeButton.setOnClickListener(this);
		quickMessage1Text.setOnClickListener(this);
		quickMessage2Text.setOnClickListener(this);
		quickMessage3Text.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Any editor action sends non-blank text, not only one specific IME action. Returning
		// false lets the default action handling still run.
		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				String tmp = messageInput.getText().toString();
				
				if(!tmp.trim().equals("")) {
					SendData.talk(tmp);
					Object[] item = new Object[3];
					// Type 2 is stored for every message sent from this dialog. The time uses the
					// local 24-hour clock, so 9:05 pm gives "21:05".
					item[0] = 2;
					Calendar c = Calendar.getInstance();
					item[1] = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
					item[2] = tmp;
				
					Vars.msgList.add(item);
					setData();
					messageInput.setText("");
				}
				return false;
			}
			
		});
		
		// The dialog is sized to the screen minus 100 pixels in width and 300 in height; for
		// example, 1080 by 1920 gives 980 by 1620.
		int width = Vars.sWidth-100;
		int height = Vars.sHeight-300;
		
	    ViewGroup.LayoutParams vParam = rootLayout.getLayoutParams(); 
		vParam.width = width;
		vParam.height = height;
		rootLayout.setLayoutParams(vParam);
		
		setData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		switch ( keyCode ) {
		// Back closes the dialog through the host and, because it breaks instead of returning,
		// still reaches the default key handling. Digit 1 and menu are consumed.
		case KeyEvent.KEYCODE_BACK :
			((MainFuncs)Vars.mContext).closeDialog();
			break;
		case KeyEvent.KEYCODE_1 :
		case KeyEvent.KEYCODE_MENU :	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dropping the adapter here makes the next setData create and attach a fresh one.
		if(msgAdapter != null) msgAdapter.recycle();
		msgAdapter = null;
	}

	@Override
	public void onClick(View v) {
		new PlaySoundHandler((byte) 1, false).start();
		
		// A quick-message view sends its own displayed text as it is, with no blank check, and
		// leaves the input field untouched.
		if(v.getId()==R.id.mdgT11 || v.getId()==R.id.mdgT12 || v.getId()==R.id.mdgT13 ) {
			String tmp = ((TextView)v).getText().toString();
			SendData.talk(tmp);
			Object[] item = new Object[3];
			item[0] = 2;
			Calendar c = Calendar.getInstance();
			item[1] = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			item[2] = tmp;
			
			Vars.msgList.add(item);
			setData();
		} else if(v.getId()==R.id.mdgT31) {
			String tmp = messageInput.getText().toString();
			
			// Blank or whitespace-only input is ignored, but non-blank text is sent untrimmed.
			if(tmp.trim().equals("")) return;
			
			SendData.talk(tmp);
			Object[] item = new Object[3];
			item[0] = 2;
			Calendar c = Calendar.getInstance();
			item[1] = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			item[2] = tmp;
			
			Vars.msgList.add(item);
			setData();
			messageInput.setText("");
			
		} else if(v.getId()==R.id.mdgV01) {
			((MainFuncs)Vars.mContext).closeDialog();
		}
	}
	
	public void setData() {
		// Returns without doing anything when there is no message list or the title view is not
		// bound.
		if(Vars.msgList == null || titleText == null) return;
		
		if(msgAdapter == null) {
			msgAdapter = new MsgAdapter(getContext());
			messageList.setAdapter(msgAdapter);
		}
		
		// The adapter notification is posted to the owner activity's UI thread rather than run
		// directly.
		getOwnerActivity().runOnUiThread(updateUI);
		
	}
	
	private Runnable updateUI = new Runnable() {
		
		@Override
		public void run() {
			// Both values are checked again when the runnable runs, because onStop may clear
			// msgAdapter between posting and running.
			if(msgAdapter != null && Vars.msgList != null) {
				msgAdapter.notifyDataSetChanged();
				messageList.requestFocus();
			}
		}
	}; 
}
