/*
 * Shows a list of calls in a ListView, taking its data from shared Vars state:
 * Vars.callHistoryFrom value 1 selects Vars.callTodayList and any other value selects
 * Vars.callHistoryList. The list is rebound in setData, which runs when the view is created, on
 * every resume and whenever refreshData is called through IFragment, so the screen shows whatever
 * the shared lists hold at that moment.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.adapter.CallHistoryAdapter;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.Vars;

public class CallHistorys extends Fragment implements IFragment {
	private ProgressDialog pd = null;
	private CallHistoryAdapter callHistoryAdapter = null;
	private boolean isChange = false;
	private ListView lvCall = null;
	private short year = 0;
	private byte month = 0;
	private byte date = 0;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.callhistory, container, false);
		
		lvCall = (ListView)view.findViewById(R.id.chLV01);
		
		setData();
	  
		return view;
	}
	
	/**
	 * Returns without touching the view until onCreateView has found the ListView and the chosen
	 * list exists; because && binds tighter than ||, the second test reads as two cases, from 1
	 * with no today list or from 2 with no history list. A new adapter is built on each call, so a
	 * replaced shared list object is picked up.
	 */
	private void setData() {
		if(lvCall == null) return;  
		if(Vars.callHistoryFrom == 1 && Vars.callTodayList == null || Vars.callHistoryFrom == 2 && Vars.callHistoryList == null) return;
		
		if(Vars.callHistoryFrom == 1) {
			callHistoryAdapter = new CallHistoryAdapter(getActivity().getApplicationContext(), Vars.callTodayList);
		} else {
			callHistoryAdapter = new CallHistoryAdapter(getActivity().getApplicationContext(), Vars.callHistoryList);
		}
		
		lvCall.setAdapter(callHistoryAdapter);
		// runOnUiThread runs the refresh at once when already on the UI thread and posts it to
		// that thread otherwise.
		getActivity().runOnUiThread(updateUI);
	}
	
	private Runnable updateUI = new Runnable() {
		@Override
		public void run() {
			isChange = true;
			callHistoryAdapter.notifyDataSetChanged();
			lvCall.requestFocus();
			isChange = false;
			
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
	public void onStop() {
		super.onStop();
		try {
			if(pd != null) {
				pd.dismiss();
				pd = null;
			}
		} catch (Exception e) {
			
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void refreshData(byte type) {
		setData();
	}
	
	@Override
	public byte getType() {
		return 95;
	}
}
