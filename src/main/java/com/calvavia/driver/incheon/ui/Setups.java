/*
 * Settings screen. It loads car number, name, phone, navigation, call-order and SMS choices,
 * brightness, volume and app version from DriverDto and Vars into a portrait or landscape layout.
 * Option taps change only which view is selected. Brightness and volume are written to their
 * static fields at once, while the other values reach DriverDto only when save is tapped, which
 * also switches fragment and posts to Vars.coreHandler. Tapping the car number sends
 * SendData.shortData(54); refreshData(54) lists Vars.carList in a dialog whose choice fills the
 * car number view. A configuration change reruns init, rebuilding every view from stored values,
 * so unsaved edits are lost.
 */
package com.calvavia.driver.incheon.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class Setups extends Fragment implements IFragment, View.OnClickListener{
	
	/**
	 * Kept so onConfigurationChanged can call init again with the same inflater and parent.
	 */
	private LayoutInflater inflater = null;
	private ViewGroup container = null;
	
	/**
	 * The three navigation views act as a radio group: setData and onClick always leave exactly
	 * one selected, and save reads which one.
	 */
	private View naviOptionView1 = null;
	private View naviOptionView2 = null;
	private View naviOptionView3 = null;
	
	/**
	 * Same one-of-two selection for call order; save maps the first to 0 and the second to 1.
	 */
	private View callOrderOption1 = null;
	private View callOrderOption2 = null;
	
	/**
	 * Same one-of-two selection for SMS, saved as 0 or 1.
	 */
	private View smsOption1 = null;
	private View smsOption2 = null;
	
	private EditText nameEdit = null;
	private EditText phoneEdit = null;
	
	private TextView headerText = null;
	private TextView carNumText = null;
	
	// 네비 정보 뷰
	private TextView naviTitle = null;
	private TextView naviLabel1 = null;
	private TextView naviLabel2 = null;
	private TextView naviLabel3 = null;
	
	// 콜오더 뷰
	private TextView callOrderTitle = null;
	private TextView callOrderLabel1 = null;
	private TextView callOrderLabel2 = null;
	
	// SMS옵션 뷰
	private TextView smsTitle = null;
	private TextView smsLabel1 = null;
	private TextView smsLabel2 = null;
	
	// 밝기조절 뷰
	private TextView brightTitle = null;
	private TextView brightUpButton = null;
	private TextView brightUpLabel = null;
	private TextView brightValueText = null;
	private TextView brightDownButton = null;
	private TextView brightDownLabel = null;
	
	// 버전정보 뷰
	private TextView appVersionTitle = null;
	private TextView appVersionText = null;
	
	// 설정저장 뷰
	private TextView nameTitle = null;
	private TextView carNumTitle = null;
	
	private TextView resetButton = null;
	private TextView saveButton = null;

	// 볼륨 조절 뷰
	private TextView volumeTitle = null;
	private TextView volumeUpButton = null;
	private TextView volumeUpLabel = null;
	private TextView volumeValueText = null;
	private TextView volumeDownButton = null;
	private TextView volumeDownLabel = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;
		this.container = container;
		// Retaining the instance keeps these view fields when the activity is recreated.
		setRetainInstance(true);
		return init();
	}	
	
	private View init(){
		
		// Empties the container so a rebuild does not leave the previous layout beside the new
		// one.
		if(this.container != null){
			this.container.removeAllViewsInLayout();
		}
		
		View view;		
		
		// 디바이스 세로
		if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			view = inflater.inflate(R.layout.setup, this.container, false);
			
		// 디바이스 가로
		} else {
			view = inflater.inflate(R.layout.setup_land, this.container, false);
		}
		
		nameEdit = (EditText)view.findViewById(R.id.suE71);
		phoneEdit = (EditText)view.findViewById(R.id.suE81);
		
		headerText = (TextView)view.findViewById(R.id.suT01);
		carNumText = (TextView)view.findViewById(R.id.suT02);
		
		naviTitle = (TextView)view.findViewById(R.id.suT11);
		naviLabel1 = (TextView)view.findViewById(R.id.suT12);
		naviLabel2 = (TextView)view.findViewById(R.id.suT13);
		naviLabel3 = (TextView)view.findViewById(R.id.suT14);
		
		callOrderTitle = (TextView)view.findViewById(R.id.suT21);
		callOrderLabel1 = (TextView)view.findViewById(R.id.suT22);
		callOrderLabel2 = (TextView)view.findViewById(R.id.suT23);
		
		smsTitle = (TextView)view.findViewById(R.id.suT31);
		smsLabel1 = (TextView)view.findViewById(R.id.suT32);
		smsLabel2 = (TextView)view.findViewById(R.id.suT33);
		
		
		brightTitle = (TextView)view.findViewById(R.id.suT51);
		brightUpButton = (TextView)view.findViewById(R.id.suT52);
		brightUpLabel = (TextView)view.findViewById(R.id.suT53);
		brightValueText = (TextView)view.findViewById(R.id.suT54);
		brightDownButton = (TextView)view.findViewById(R.id.suT55);
		brightDownLabel = (TextView)view.findViewById(R.id.suT56);
		
		
		appVersionTitle = (TextView)view.findViewById(R.id.suT61);
		appVersionText = (TextView)view.findViewById(R.id.suT62);
		
		nameTitle = (TextView)view.findViewById(R.id.suT71);
		carNumTitle = (TextView)view.findViewById(R.id.suT81);
		
		resetButton = (TextView)view.findViewById(R.id.suT91);
		saveButton = (TextView)view.findViewById(R.id.suT92);

		volumeTitle = (TextView)view.findViewById(R.id.suT101);
		volumeUpButton = (TextView)view.findViewById(R.id.suT102);
		volumeUpLabel = (TextView)view.findViewById(R.id.suT103);
		volumeValueText = (TextView)view.findViewById(R.id.suT104);
		volumeDownButton = (TextView)view.findViewById(R.id.suT105);
		volumeDownLabel = (TextView)view.findViewById(R.id.suT106);
		
		naviOptionView1 = view.findViewById(R.id.suV11);
		naviOptionView2 = view.findViewById(R.id.suV12);
		naviOptionView3 = view.findViewById(R.id.suV13);
		
		callOrderOption1 = view.findViewById(R.id.suV21);
		callOrderOption2 = view.findViewById(R.id.suV22);
		
		smsOption1 = view.findViewById(R.id.suV31);
		smsOption2 = view.findViewById(R.id.suV32);
		
		// 폰트 적용
		nameEdit.setTypeface(Vars.fontNormal);
		phoneEdit.setTypeface(Vars.fontNormal);		
		headerText.setTypeface(Vars.fontNormal);
		carNumText.setTypeface(Vars.fontNormal);				
		
		naviTitle.setTypeface(Vars.fontNormal);
		naviLabel1.setTypeface(Vars.fontNormal);
		naviLabel2.setTypeface(Vars.fontNormal);
		naviLabel3.setTypeface(Vars.fontNormal);
		
		callOrderTitle.setTypeface(Vars.fontNormal);
		callOrderLabel1.setTypeface(Vars.fontNormal);
		callOrderLabel2.setTypeface(Vars.fontNormal);
		
		smsTitle.setTypeface(Vars.fontNormal);
		smsLabel1.setTypeface(Vars.fontNormal);
		smsLabel2.setTypeface(Vars.fontNormal);
		
		brightTitle.setTypeface(Vars.fontNormal);
		brightUpButton.setTypeface(Vars.fontNormal);
		brightUpLabel.setTypeface(Vars.fontNormal);
		brightValueText.setTypeface(Vars.fontNormal);								
		brightDownButton.setTypeface(Vars.fontNormal);
		brightDownLabel.setTypeface(Vars.fontNormal);
		
		appVersionTitle.setTypeface(Vars.fontNormal);
		appVersionText.setTypeface(Vars.fontNormal);		
		
		nameTitle.setTypeface(Vars.fontNormal);
		carNumTitle.setTypeface(Vars.fontNormal);
		
		resetButton.setTypeface(Vars.fontBold);
		saveButton.setTypeface(Vars.fontBold);	
		
		volumeTitle.setTypeface(Vars.fontNormal);
		volumeUpButton.setTypeface(Vars.fontNormal);
		volumeUpLabel.setTypeface(Vars.fontNormal);
		volumeValueText.setTypeface(Vars.fontNormal);								
		volumeDownButton.setTypeface(Vars.fontNormal);
		volumeDownLabel.setTypeface(Vars.fontNormal);				
		
		// Each option has both its view and its label registered, and onClick handles the two ids
		// alike.
		carNumText.setOnClickListener(this);
		
		naviLabel1.setOnClickListener(this);
		naviLabel2.setOnClickListener(this);
		naviLabel3.setOnClickListener(this);
		
		callOrderLabel1.setOnClickListener(this);
		callOrderLabel2.setOnClickListener(this);
		
		smsLabel1.setOnClickListener(this);
		smsLabel2.setOnClickListener(this);
		
		brightUpButton.setOnClickListener(this);
		brightUpLabel.setOnClickListener(this);
		brightDownButton.setOnClickListener(this);
		brightDownLabel.setOnClickListener(this);
		
		volumeUpButton.setOnClickListener(this);
		volumeUpLabel.setOnClickListener(this);
		volumeDownButton.setOnClickListener(this);
		volumeDownLabel.setOnClickListener(this);				
		
		resetButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		naviOptionView1.setOnClickListener(this);
		naviOptionView2.setOnClickListener(this);
		naviOptionView3.setOnClickListener(this);
		
		callOrderOption1.setOnClickListener(this);
		callOrderOption2.setOnClickListener(this);
		
		smsOption1.setOnClickListener(this);
		smsOption2.setOnClickListener(this);
		
		// 초기화
		carNumText.setText("인천");
		// Fills every view from stored values, replacing the car number text set just above.
		setData();
		
		return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// init has already emptied the stored container, so only the new layout remains.
		container.addView(init());		
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The car number loses every "인천" and all whitespace, so "인천 AB 12" shows as "AB12".
	 * Brightness and volume are written as plain integers because onClick reads them back with
	 * Byte.parseByte.
	 */
	private void setData(){				
		
		// 차량번호
		carNumText.setText(DriverDto.carNum.replaceAll("(인천)|\\s", ""));
		
		// 기사이름
		nameEdit.setText(DriverDto.name);		
				
		// 폰 번호
		phoneEdit.setText(Funcs.makePhoneNum(DriverDto.phoneNum));		
		
		// 길안내 설정
		naviOptionView1.setSelected(false);
		naviOptionView2.setSelected(false);
		naviOptionView3.setSelected(false);
		
		// navi 1 and 2 select the first and second views; any other value, 0 included, selects the
		// third.
		if(DriverDto.navi == 1){
			naviOptionView1.setSelected(true);
		}else if(DriverDto.navi == 2){
			naviOptionView2.setSelected(true);
		}else{
			naviOptionView3.setSelected(true);
		}		
		
		// 콜오더 설정
		if(DriverDto.callOrder == 0){
			// callOrder 0 selects the first option; any other value selects the second.
			callOrderOption1.setSelected(true);
			callOrderOption2.setSelected(false);
		}else{
			callOrderOption1.setSelected(false);
			callOrderOption2.setSelected(true);
		}
		
		// sms 설정
		if(DriverDto.sms == 0){
			// sms 0 selects the first option; any other value selects the second.
			smsOption1.setSelected(true);
			smsOption2.setSelected(false);
		}else{
			smsOption1.setSelected(false);
			smsOption2.setSelected(true);
		}
		
		// 밝기 설정		
		brightValueText.setText(DriverDto.bright + "");
		
		// 볼륨 설정		
		volumeValueText.setText(Vars.Vol + "");
		
		// 버전 설정
		appVersionText.setText(Vars.AppVersionName);		
	}		

	@Override
	public void onClick(View v) {		
		
		(new PlaySoundHandler((byte) 1, false)).start();				
									
		if(v.getId() == R.id.suT02){
			Log.e("SETUP","CATE :: "+DriverDto.cate);
			
			// The list is requested only when logged in and cate is not 1; otherwise the tap plays
			// only the sound.
			if(Vars.isLogin == false || DriverDto.cate == 1){
				return;
			}
			

			((MainFuncs)Vars.mContext).showTimer();
			// 54 is also the type refreshData tests to open the car list dialog.
			SendData.shortData((byte) 54);
						
		}else if(v.getId() == R.id.suV11 || v.getId() == R.id.suT12){			
			// Only the selection changes here; DriverDto.navi, callOrder and sms are written on
			// save.
			naviOptionView1.setSelected(true);
			naviOptionView2.setSelected(false);
			naviOptionView3.setSelected(false);
			
		}else if(v.getId() == R.id.suV12 || v.getId() == R.id.suT13){			
			naviOptionView1.setSelected(false);
			naviOptionView2.setSelected(true);
			naviOptionView3.setSelected(false);			
			
		}else if(v.getId() == R.id.suV13 || v.getId() == R.id.suT14){			
			naviOptionView1.setSelected(false);
			naviOptionView2.setSelected(false);
			naviOptionView3.setSelected(true);
			
		}else if(v.getId() == R.id.suV21 || v.getId() == R.id.suT22){			
			callOrderOption1.setSelected(true);
			callOrderOption2.setSelected(false);
			
		}else if(v.getId() == R.id.suV22 || v.getId() == R.id.suT23){			
			callOrderOption1.setSelected(false);
			callOrderOption2.setSelected(true);
			
		}else if(v.getId() == R.id.suV31 || v.getId() == R.id.suT32){			
			smsOption1.setSelected(true);
			smsOption2.setSelected(false);
			
		}else if(v.getId() == R.id.suV32 || v.getId() == R.id.suT33){			
			smsOption1.setSelected(false);
			smsOption2.setSelected(true);
			
		}else if(v.getId() == R.id.suT52 || v.getId() == R.id.suT53){			
			// 화면밝기 +
			byte tmp = Byte.parseByte(brightValueText.getText().toString());
			
			// Brightness stays within 1 to 10 and applies at once. DriverDto.bright is updated and
			// setBright called only when the value changed, so pressing + at 10 does nothing more.
			if(tmp < 10){
				tmp += 1;
			}
			
			brightValueText.setText(tmp + "");
			
			if(DriverDto.bright != tmp){
				DriverDto.bright = tmp;
				((MainFuncs)Vars.mContext).setBright();
			}
			
		}else if(v.getId() == R.id.suT55 || v.getId() == R.id.suT56){			
			// 화면밝기 -
			byte tmp = Byte.parseByte(brightValueText.getText().toString());
			
			// The lower bound is 1; at 1 the value stays and setBright is not called.
			if(tmp > 1){
				tmp -= 1;
			}
			
			brightValueText.setText(tmp + "");
			
			if(DriverDto.bright != tmp){
				DriverDto.bright = tmp;
				((MainFuncs)Vars.mContext).setBright();
			}
						
			
		}else if(v.getId() == R.id.suT102 || v.getId() == R.id.suT103){			
			// 볼륨 +
			byte tmp = Byte.parseByte(volumeValueText.getText().toString());
			// The shown step runs 0 to 10 and iVol moves by 0.1f per step. Repeated float
			// additions drift, so reaching 10 forces iVol to exactly 1.0f, e.g. step 9 to 10.
			float tmpFloat = Vars.iVol;
			if(tmp <= 9 && tmp >= 0){
				tmp += 1;
				tmpFloat += 0.1f;
			}			
			
			volumeValueText.setText(tmp + "");		
			
			// Vars is changed immediately, and reset rereads Vars.Vol, so reset does not undo a
			// volume change.
			if(Vars.iVol != tmpFloat){
				if(tmp == 10){
					Vars.iVol = 1.0f;
				}else{
					Vars.iVol = tmpFloat;
				}				
				Vars.Vol = tmp;				
			}
			
			Log.e("Vol Up"," :: "+Vars.iVol+ " // "+Vars.Vol);
			
		}else if(v.getId() == R.id.suT105 || v.getId() == R.id.suT106){			
			// 볼륨 -
			byte tmp = Byte.parseByte(volumeValueText.getText().toString());
			
			float tmpFloat = Vars.iVol;
			
			
			// From 1 to 10 the step drops by one and iVol by 0.1f; reaching 0 forces iVol to
			// exactly 0.0f. At 0 nothing changes.
			if(tmp >= 1 && tmp <= 10){
				tmp -= 1;
				tmpFloat = tmpFloat - 0.1f;				
			}
			
			volumeValueText.setText(tmp + "");
			
			if(Vars.iVol != tmpFloat){
				if(tmp == 0){
					Vars.iVol = 0.0f;
				}else{
					Vars.iVol = tmpFloat;
				}								
				
				Vars.Vol = tmp;				
			}									
			
			Log.e("Vol Down"," :: "+Vars.iVol+ " // "+Vars.Vol);
			
		}else if(v.getId() == R.id.suT91){			
			// 되돌리기
			setData();
			
		}else if(v.getId() == R.id.suT92){			
			// 저장하고 돌아가기
			
			// 기사 이름 저장
			DriverDto.name = nameEdit.getText().toString().trim();			
			
			// 차량 번호 등록
			String tmp = carNumText.getText().toString();
			
			// updateCarNum is sent only when the number differs from the stored one, both without
			// "인천" and spaces as the view shows it.
			if(!DriverDto.carNum.replaceAll("(인천)|\\s", "").equals(tmp.replaceAll("(인천)|\\s", ""))){
				// The view's text is stored as shown and sent with SendData.updateCarNum.
				DriverDto.carNum = tmp;
				SendData.updateCarNum(tmp);
			}			
			
			// 핸드폰 번호
			DriverDto.phoneNum = Funcs.onlyStr(phoneEdit.getText().toString());			
			
			// 네비 설정
			if(naviOptionView1.isSelected()){
				// Saved codes match setData's reading: first view 1, second 2, otherwise 3. A
				// loaded value such as 0 therefore comes back as 3.
				DriverDto.navi = 1;
			}else if(naviOptionView2.isSelected()){
				DriverDto.navi = 2;
			}else{
				DriverDto.navi = 3;
			}			
			
			// 콜오더 설정
			if(callOrderOption1.isSelected()){
				// A stored callOrder other than 0 or 1 is saved back as 1; sms below works the
				// same way.
				DriverDto.callOrder = 0;
			}else{
				DriverDto.callOrder = 1;
			}
			
			// SMS 설정
			if(smsOption1.isSelected()){
				DriverDto.sms = 0;				
			}else{
				DriverDto.sms = 1;
			}
			
			((MainFuncs)Vars.mContext).changeFragment((byte) 86);			
			// Posted after every DriverDto field above has been written.
			Vars.coreHandler.obtainMessage(51, 0, 0).sendToTarget();			
		}
	}

	@Override
	public void refreshData(byte type) {
		// Returns when refreshData arrives before init has found the views.
		if(headerText == null){
			return;
		}
		
		// Closes the open dialog, then lists Vars.carList for the driver to choose from.
		if(type == 54){
			
			((MainFuncs)Vars.mContext).closeDialog();						
				
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setTitle("차량목록");
		    adb.setItems(Vars.carList, new DialogInterface.OnClickListener() {			     
		         @Override
		         public void onClick(DialogInterface dialog,
		           int which) {
		        	 // The choice only replaces the view text; DriverDto.carNum and updateCarNum
		        	 // change only on save.
		        	 carNumText.setText(Vars.carList[which]);
		        	 
		           dialog.dismiss();
		         }
		       });
		  
		    AlertDialog ad = adb.create();
		    ad.show();
		}else if(type == 111){
			((MainFuncs)Vars.mContext).showTimer();
			// Repeats the car list request from the car number tap, without its login and cate
			// checks.
			SendData.shortData((byte) 54);
		}else{
			// Any other type reloads every view from stored values, replacing unsaved edits on
			// screen.
			setData();
		}
	}

	@Override
	public byte getType() {
		// The same value Rests passes to changeFragment when the name is tapped.
		return 100;
	}		
}
