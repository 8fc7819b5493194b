/*
 * Lists Vars.callFruitList in the cfLV01 list view through a CallFruitAdapter, with fonts set on
 * four text views. Each onCreateView, onResume and refreshData builds a fresh adapter and then
 * refreshes the list on the UI thread; getType reports 36.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.adapter.CallFruitAdapter;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.Vars;

public class CallFruits extends Fragment implements IFragment {
	private TextView t01 = null, t02 = null, t03 = null, t04 = null;
	private ListView lv = null;
	
	private CallFruitAdapter callFruitAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.callfruit, container, false);
		
		lv = (ListView)view.findViewById(R.id.cfLV01);
		t01 = (TextView)view.findViewById(R.id.cfT01);
		t02 = (TextView)view.findViewById(R.id.cfT02);
		t03 = (TextView)view.findViewById(R.id.cfT03);
		t04 = (TextView)view.findViewById(R.id.cfT04);
		
		t01.setTypeface(Vars.fontNormal);
		t02.setTypeface(Vars.fontNormal);
		t03.setTypeface(Vars.fontNormal);
		t04.setTypeface(Vars.fontNormal);
		
		setData();
		return view;
	}
	
	private void setData() {
		// Does nothing before the views exist or while Vars.callFruitList is null, leaving any
		// previous adapter in place.
		if(t01 == null)
			return;
		if(Vars.callFruitList == null)
			return;
		
		// A new adapter on each call, bound to the application context; on first display this runs
		// twice, from onCreateView and onResume.
		callFruitAdapter = new CallFruitAdapter(getActivity().getApplicationContext());
		lv.setAdapter(callFruitAdapter);
		// runOnUiThread runs updateUI at once when already on the UI thread and posts it
		// otherwise.
		getActivity().runOnUiThread(updateUI);
	}
	
	private Runnable updateUI = new Runnable() {
		@Override
		public void run() {
			// Focuses the list, also in touch mode, before telling the adapter its data changed.
			lv.requestFocus();
			lv.requestFocusFromTouch();
			callFruitAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		setData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void refreshData(byte code) {
		setData();
	}
	
	@Override
	public byte getType() {
		return 36;
	}
}
