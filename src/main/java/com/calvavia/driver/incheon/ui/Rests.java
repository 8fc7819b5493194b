/*
 * Shows the driver's rest screen. It displays the driver's name, either a green resting label or
 * the car number split over two lines, a square map button, and a slider that ends the process
 * when released far from its middle. onCreateView and onConfigurationChanged both go through init,
 * which clears the container, inflates the portrait or landscape layout, sizes the map button and
 * calls setData. setData reads static state in DriverDto and Vars, and refreshData runs it again.
 * Taps play a sound, then hand off to the activity in Vars.mContext or post to Vars.coreHandler.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class Rests extends Fragment implements IFragment, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	private View restPanel = null;
	private View mapButton = null;
	
	private TextView nameText = null;
	private TextView carNumText = null;
	private TextView restStatusText = null;
	private TextView timerText = null;
	

	private SeekBar restSeekBar = null;
	
	/**
	 * Kept from onCreateView so onConfigurationChanged can rerun init without new arguments.
	 */
	private LayoutInflater inflater = null;
	private ViewGroup container = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		// Retaining the instance keeps these fields when the activity is recreated.
		setRetainInstance(true);		
		return init();
	}
	
	private View init(){
		
		
		
		// Empties the container first, so a rebuild from onConfigurationChanged does not stack a
		// second layout on the old one.
		if(this.container != null){
			this.container.removeAllViewsInLayout();
		}
		
		int mapSize = 0;
		int screenWidth = 0;
		int screenHeight = 0;
		
		View view;
		
		// 디바이스 세로
		if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// Portrait: screenMode 1 takes sWidth as the width, any other mode takes sHeight;
			// 120dp is removed and the rest split in three, e.g. 1080px at density 3 gives (1080 -
			// 360) / 3 = 240.
			screenWidth = Vars.screenMode == 1 ? Vars.sWidth : Vars.sHeight;
			
			int tmp = 0;
			try{
				tmp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
			}catch(Exception e){
				
			}
			mapSize = (screenWidth - tmp) / 3;
			
			view = inflater.inflate(R.layout.rest, this.container, false);
			
		// 디바이스 가로
		} else {
			// Landscape: half the height less 60dp, split in three, e.g. 1080px at density 3 gives
			// (540 - 180) / 3 = 120.
			screenHeight = Vars.screenMode == 1 ? Vars.sHeight : Vars.sWidth;
			
			int tmp = 0;
			try{
				tmp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			}catch(Exception e){
				
			}						
			mapSize = (screenHeight / 2 - tmp) / 3;
			
			view = inflater.inflate(R.layout.rest_land, this.container, false);
		}
		
		restPanel = view.findViewById(R.id.rtL01);
		
		nameText = (TextView)view.findViewById(R.id.rtT01);
		carNumText = (TextView)view.findViewById(R.id.rtT02);
		restStatusText = (TextView)view.findViewById(R.id.rtT03);
		timerText = (TextView)view.findViewById(R.id.rtT04);
		
		restSeekBar= (SeekBar)view.findViewById(R.id.rtSB);
		
		mapButton = view.findViewById(R.id.rtV01);
		
		nameText.setTypeface(Vars.fontNormal);
		carNumText.setTypeface(Vars.fontBold);
		restStatusText.setTypeface(Vars.fontNormal);
		timerText.setTypeface(Vars.fontBold);		
		
		nameText.setOnClickListener(this);
		timerText.setOnClickListener(this);
		mapButton.setOnClickListener(this);


		// Starting at 50 means the driver must drag well left or right before onStopTrackingTouch
		// acts.
		restSeekBar.setProgress(50);
		restSeekBar.setOnSeekBarChangeListener(this);
		
		// Width and height both get mapSize, so the map button is square in either layout.
		ViewGroup.LayoutParams lp = mapButton.getLayoutParams();

		lp.width = mapSize;
		lp.height = mapSize;
		
		mapButton.setLayoutParams(lp);	
		
		setData();
		
		return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		container.addView(init());		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void setData(){
		
		// Returns when refreshData arrives before init has found the views.
		if(nameText == null){
			return;
		}
		restSeekBar.setProgress(50);
		Log.e("REST","SET DATA START~~~~~~~~~~~~ :: "+DriverDto.name );

		// 이름
		if(DriverDto.name.equals("")){
			nameText.setText("성명정보 없음");
		}else{
			nameText.setText(DriverDto.name + " 기사님  >" );
		}
				
		// While Vars.isStart is set, the status text is visible; otherwise the plate is shown and
		// the status text hidden.
		if(Vars.isStart){
			
			carNumText.setTextColor(Color.rgb(0x99,0xd2,0x36));
			carNumText.setText("휴 식 중");
			restStatusText.setVisibility(View.VISIBLE);
		}else{

		// Spaces are stripped before the length test, so only the remaining characters pick the
		// layout.
		String tmp = DriverDto.carNum.replaceAll(" ", "");
		
		if(tmp.equals("")){
			carNumText.setTextSize(40);
			carNumText.setText("차량정보 없음\n로그인후 자동생성");
		}else{		
			carNumText.setTextColor(Color.rgb(0xdc,0xb9,0x69));
			
			// 번호판 길이에 따라 두 줄로 나누어 표시
			try{
				// For ABCDEF the text is "AB\nCDEF": indexes 0 to 2 at 40dip, 3 to 7 (CDEF) at
				// 50dip, newline uncovered.
				if(tmp.length() == 6){
					SpannableStringBuilder ssb = new SpannableStringBuilder((tmp.substring(0, 2) + "\n" + tmp.substring(2)));
					
					ssb.setSpan(new AbsoluteSizeSpan(40, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new AbsoluteSizeSpan(50, true), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					carNumText.setText(ssb);
				}else if(tmp.length() == 7){
					// For ABCDEFG the text is "AB C\nDEFG" (9 chars): 0 to 4 at 40dip, 4 to 9 at
					// 50dip.
					SpannableStringBuilder ssb = new SpannableStringBuilder((tmp.substring(0, 2) + " " + tmp.substring(2, 3) + "\n" + tmp.substring(3)));
					
					ssb.setSpan(new AbsoluteSizeSpan(40, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new AbsoluteSizeSpan(50, true), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					carNumText.setText(ssb);
				}else if(tmp.length() == 8){
					// For 8 characters the text is "AB CD\nEFGH" (10 chars): spans 0 to 5 and 6 to
					// 10.
					SpannableStringBuilder ssb = new SpannableStringBuilder((tmp.substring(0, 2) + " " + tmp.substring(2, 4) + "\n" + tmp.substring(4)));
					
					ssb.setSpan(new AbsoluteSizeSpan(40, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new AbsoluteSizeSpan(50, true), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					carNumText.setText(ssb);
				}else if(tmp.length() == 9){
					// For 9 characters the text is "AB CD\nE FGHI" (12 chars): spans 0 to 5 and 6
					// to 12. Any other length shows the plain string at size 50.
					SpannableStringBuilder ssb = new SpannableStringBuilder((tmp.substring(0, 2) + " " + tmp.substring(2, 4) + "\n" + tmp.substring(4, 5) + " " + tmp.substring(5)));
					
					ssb.setSpan(new AbsoluteSizeSpan(40, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new AbsoluteSizeSpan(50, true), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					carNumText.setText(ssb);
				}else{
					carNumText.setTextSize(50);
					carNumText.setText(tmp);
				}
			}catch(Exception e){
				// Any exception from a substring or span falls back to the plain string at size
				// 50.
				carNumText.setTextSize(50);
				carNumText.setText(tmp);
			}
		}
		restStatusText.setVisibility(View.GONE);
		}		
		
	}

	@Override
	public void onClick(View v) {
		(new PlaySoundHandler((byte) 1, false)).start();				
		
		// 100 is the value Setups returns from getType.
		if(v.getId() == R.id.rtT01){
			// 설정창
			((MainFuncs)Vars.mContext).changeFragment((byte) 100);

		}else if(v.getId() == R.id.rtT04){			
			((MainFuncs)Vars.mContext).showTimer();
			// showTimer runs either way; message what 111, arg1 111 is posted only when a core
			// handler exists.
			if(Vars.coreHandler == null){
				Log.e("REST","COREHANDLER IS NULL~~~~~~~~~");
			}else{				
				Vars.coreHandler.obtainMessage(111,111,0).sendToTarget();
			}
			
		}else if(v.getId() == R.id.rtV01){
			((MainFuncs)Vars.mContext).routeMap((byte)5, (byte)0);			
			
		}
	}

	@Override
	public byte getType() {
		return 84;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// 슬라이더를 끝까지 밀면 앱 종료
		if(seekBar.getProgress() >= 70 || seekBar.getProgress() < 30){
			// A release at 70 or above, or below 30, posts message 98 if a handler exists, then
			// kills this process. A release from 30 to 69 does nothing and leaves the slider where
			// it stopped.
			if(Vars.coreHandler != null)
				Vars.coreHandler.obtainMessage(98, 0, 0).sendToTarget();
			android.os.Process.killProcess(android.os.Process.myPid());									
			seekBar.setProgress(50);
		}			
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("REST","REST ON RESUME ~~~~~~~~~~~~~~");
	}
	

	@Override
	public void refreshData(byte type) {
		// Ignores the type and redraws everything.
		setData();		
	}
}
