/*
 * Shows the driver's profile from the static DriverDto fields: name, formatted phone number,
 * bizName, centerName, carNum, car colour and info, and also Vars.loca, in label and value text
 * views. The fragment is retained and rebuilds its own view on orientation change. init clears the
 * container, inflates the portrait or landscape layout, looks up and styles every text view, and
 * fills them through setData, which refreshData also calls.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.Vars;

public class Infos extends Fragment implements IFragment, View.OnClickListener {	
	private TextView t01 = null;
	private TextView t02 = null;
	private TextView t11 = null;
	private TextView t12 = null;
	private TextView t21 = null;
	private TextView t22 = null;
	private TextView t31 = null;
	private TextView t32 = null;
	private TextView t41 = null;
	private TextView t42 = null;
	private TextView t51 = null;
	private TextView t52 = null;
	private TextView t61 = null;
	private TextView t62 = null;
	
	private LayoutInflater inflater = null;
	private ViewGroup container = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		
		// Retained so the instance and its saved inflater and container survive activity
		// re-creation, which onConfigurationChanged depends on.
		setRetainInstance(true);
		return init();
	}
	
	private View init() {
		// Clearing the container first keeps the old layout from staying beside the new one that
		// onConfigurationChanged adds.
		if(container != null) container.removeAllViewsInLayout();
		
		View view = null;
		if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 
			view = inflater.inflate(R.layout.info, container, false);
		} else {
			view = inflater.inflate(R.layout.info_land, container, false);
		}
		
		t01 = (TextView)view.findViewById(R.id.ifT01);
		t02 = (TextView)view.findViewById(R.id.ifT02);
		t11 = (TextView)view.findViewById(R.id.ifT11);
		t12 = (TextView)view.findViewById(R.id.ifT12);
		t21 = (TextView)view.findViewById(R.id.ifT21);
		t22 = (TextView)view.findViewById(R.id.ifT22);
		t31 = (TextView)view.findViewById(R.id.ifT31);
		t32 = (TextView)view.findViewById(R.id.ifT32);
		t41 = (TextView)view.findViewById(R.id.ifT41);
		t42 = (TextView)view.findViewById(R.id.ifT42);
		t51 = (TextView)view.findViewById(R.id.ifT51);
		t52 = (TextView)view.findViewById(R.id.ifT52);
		t61 = (TextView)view.findViewById(R.id.ifT61);
		t62 = (TextView)view.findViewById(R.id.ifT62);
		
		t01.setTypeface(Vars.fontNormal);
		t02.setTypeface(Vars.fontNormal);
		t11.setTypeface(Vars.fontNormal);
		t12.setTypeface(Vars.fontNormal);
		t21.setTypeface(Vars.fontNormal);
		t22.setTypeface(Vars.fontNormal);
		t31.setTypeface(Vars.fontNormal);
		t32.setTypeface(Vars.fontNormal);
		t41.setTypeface(Vars.fontNormal);
		t42.setTypeface(Vars.fontNormal);
		t51.setTypeface(Vars.fontNormal);
		t52.setTypeface(Vars.fontNormal);
		t61.setTypeface(Vars.fontNormal);
		t62.setTypeface(Vars.fontNormal);
		
		setData();
		
		return view;
		
	}
	/**
	 * The new view is inflated for the new orientation and added by hand, because this fragment
	 * receives the change itself instead of being re-created.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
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
	
	private void setData() {
		Log.e("INFO", "INFO SETDATA~~~~~~~");
		
		// setData can run through refreshData before any view exists; t01 stays null until init
		// has run, and after that every value field is set.
		if(t01 == null) return;
		
		t02.setText(DriverDto.name);
		t12.setText(Funcs.makePhoneNum(DriverDto.phoneNum));
		t22.setText(DriverDto.bizName);
		t32.setText(DriverDto.centerName);
		t42.setText(DriverDto.carNum);
		// The trim drops the joining space when either part is empty; for example, colour "white"
		// with empty info gives "white".
		t52.setText((DriverDto.carColor + " " + DriverDto.carInfo).trim());
		t62.setText(Vars.loca);
	}
	
	@Override
	public void onClick(View v) {
		// Plays the click sound only.
		new PlaySoundHandler((byte)1, false).start();
	}
	
	@Override
	public void refreshData(byte type) {
		setData();
	}
	
	@Override
	public byte getType() {
		return 61;
	}
}
