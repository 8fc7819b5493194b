/*
 * Shows a no-title login dialog where the driver enters a phone number and picks one of three
 * network options and one of three navigation options. The constructor binds the views, applies
 * fonts and width, and preloads the input and both selections from the static DriverDto fields. An
 * option click marks that option, writes it back to DriverDto and posts message 51 with arg1 0 to
 * Vars.coreHandler. The login click parses the number, stores it and posts message 51 with arg1 1.
 * Back, 1 and menu keys are consumed, so these keys cannot dismiss the dialog.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

/**
 * Custom dialog class
 */

public class LoginDialogs extends Dialog implements android.view.View.OnClickListener {

	private View rootLayout = null;
	private View quitButton = null;
	private TextView titleText = null;
	private TextView headerText = null;
	private TextView netHeaderText = null;
	private TextView netOption1Text = null;
	private TextView netOption2Text = null;
	private TextView netOption3Text = null;
	private TextView naviHeaderText = null;
	private TextView naviOption1Text = null;
	private TextView naviOption2Text = null;
	private TextView naviOption3Text = null;
	private TextView loginButton = null;
	private EditText phoneInput = null;
	
	public LoginDialogs(Context context, int ResourceId) {
		super(context, ResourceId);

		// The no-title feature must be requested before setContentView, because Android throws if
		// a window feature is requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login_dialog);

		rootLayout = findViewById(R.id.pdL01);
		quitButton = findViewById(R.id.pdV01);
		phoneInput = (EditText) findViewById(R.id.pdE11);
		titleText = (TextView) findViewById(R.id.pdT01);
		headerText = (TextView) findViewById(R.id.pdT11);
		netHeaderText = (TextView) findViewById(R.id.pdT21);
		netOption1Text = (TextView) findViewById(R.id.pdT22);
		netOption2Text = (TextView) findViewById(R.id.pdT23);
		netOption3Text = (TextView) findViewById(R.id.pdT24);
		naviHeaderText = (TextView) findViewById(R.id.pdT31);
		naviOption1Text = (TextView) findViewById(R.id.pdT32);
		naviOption2Text = (TextView) findViewById(R.id.pdT33);
		naviOption3Text = (TextView) findViewById(R.id.pdT34);
		loginButton = (TextView) findViewById(R.id.pdT41);
		
		titleText.setTypeface(Vars.fontBold);
		headerText.setTypeface(Vars.fontBold);
		phoneInput.setTypeface(Vars.fontBold);
		netHeaderText.setTypeface(Vars.fontBold);
		netOption1Text.setTypeface(Vars.fontNormal);
		netOption2Text.setTypeface(Vars.fontNormal);
		netOption3Text.setTypeface(Vars.fontNormal);
		naviHeaderText.setTypeface(Vars.fontBold);
		naviOption1Text.setTypeface(Vars.fontNormal);
		naviOption2Text.setTypeface(Vars.fontNormal);
		naviOption3Text.setTypeface(Vars.fontNormal);
		loginButton.setTypeface(Vars.fontBold);
		
		// The dialog width is the screen width minus 200 pixels; for example, a 1080-pixel-wide
		// screen gives 880.
		short width = (short) (Vars.sWidth-200);
		
	    // The root view's existing LayoutParams are changed and set back so the view re-lays out
	    // at the new width, while the height stays as the layout defines it.
	    ViewGroup.LayoutParams vParam = rootLayout.getLayoutParams(); 
		vParam.width = width;
		rootLayout.setLayoutParams(vParam);

		// Preloading from DriverDto shows the stored number and choices; a stored value of 0
		// selects no option and leaves the field as it is.
		phoneInput.setText(DriverDto.phoneNum);
		selectNet(DriverDto.netCate);
		selectNavi(DriverDto.navi);
		
		quitButton.setOnClickListener(this);
		netOption1Text.setOnClickListener(this);
		netOption2Text.setOnClickListener(this);
		netOption3Text.setOnClickListener(this);
		naviOption1Text.setOnClickListener(this);
		naviOption2Text.setOnClickListener(this);
		naviOption3Text.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	
	}
	
	/**
	 * Clears all three network options, then selects the one matching netCate 1 to 3, so any other
	 * value leaves none selected. Only a positive value is saved to DriverDto.netCate, so 0 or a
	 * negative byte keeps the stored value, while 4 to 127 would be stored with nothing shown.
	 */
	private void selectNet(byte netCate) {
		netOption1Text.setSelected(false);
		netOption2Text.setSelected(false);
		netOption3Text.setSelected(false);
		
		if(netCate == 1) {
			netOption1Text.setSelected(true);
		} else if(netCate == 2) {
			netOption2Text.setSelected(true);
		} else if(netCate == 3) {
			netOption3Text.setSelected(true);
		}
		
		if(netCate > 0) DriverDto.netCate = netCate;
	}
	
	/**
	 * Uses the same scheme as selectNet for the navigation options: 1 to 3 selects one view, and
	 * only a positive value replaces DriverDto.navi.
	 */
	private void selectNavi(byte navi) {
		naviOption1Text.setSelected(false);
		naviOption2Text.setSelected(false);
		naviOption3Text.setSelected(false);
		
		if(navi == 1) {
			naviOption1Text.setSelected(true);
		} else if(navi == 2) {
			naviOption2Text.setSelected(true);
		} else if(navi == 3) {
			naviOption3Text.setSelected(true);
		}
		
		if(navi > 0) DriverDto.navi = navi;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back, digit 1 and menu return true, which consumes the key; every other key gets the
		// default dialog handling.
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK :
		case KeyEvent.KEYCODE_1 :
		case KeyEvent.KEYCODE_MENU :	
			return true;
		default :
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e("DLG", "ONSTOP");
	}

	@Override
	public void onClick(View v) {
		// The click sound is started for every click, including clicks that change nothing.
		new PlaySoundHandler((byte) 1, false).start();
		
		// Quit asks the host, reached through Vars.mContext cast to MainFuncs, to quit with code
		// 98.
		if(v.getId()==R.id.pdV01) {
			((MainFuncs)Vars.mContext).quit((byte)98);
		} else if (v.getId()==R.id.pdT22) {
			// Each option click first updates the selection and DriverDto, then posts message 51
			// with arg1 0, so the core handler is told of the change without a login.
			selectNet((byte) 1);
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();
		} else if (v.getId()==R.id.pdT23) {
			selectNet((byte) 2);
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();
		} else if (v.getId()==R.id.pdT24) {
			selectNet((byte) 3);
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();
		} else if (v.getId()==R.id.pdT32) {
			selectNavi((byte) 1);
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();
		} else if (v.getId()==R.id.pdT33) {
			selectNavi((byte) 2);
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();
		} else if (v.getId()==R.id.pdT34) {
			selectNavi((byte) 3);
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();
		} else {
			// Any click not matched above reaches this branch; the login button is the only other
			// registered listener. The trimmed input must parse as an int: "0123" gives pnum 123
			// and phoneNum "0123", while empty input, non-digits or a value over 2147483647 throw,
			// and the click then does nothing.
			String tmp = phoneInput.getText().toString().trim();
			try {
				DriverDto.pnum = Integer.parseInt(tmp);
				// phoneNum is set only after parseInt succeeds, so a failed parse leaves both
				// DriverDto fields unchanged.
				DriverDto.phoneNum = tmp;
				Log.e("LOGIN", "PHONENUM :: " + DriverDto.phoneNum + " // PNUM :: " + DriverDto.pnum);
				// arg1 1 marks the login request, while the option updates send arg1 0 with the
				// same message code.
				Vars.coreHandler.obtainMessage(51, 1, 0).sendToTarget();
			} catch(Exception e) { return; }
		}
	}
}
