/*
 * Shows the current calls in a ListView, refreshed when the view is created, on every resume and
 * through IFragment.refreshData. Unlike the history screen, it keeps one CallNowAdapter for the
 * fragment's life and only re-attaches it and signals a data change, so the adapter itself decides
 * which rows appear.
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
import com.calvavia.driver.incheon.adapter.CallNowAdapter;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.Vars;

public class CallNows extends Fragment implements IFragment {
	private ProgressDialog pd = null;
	private CallNowAdapter callNowAdapter = null;
	private boolean isChange = false;
	private ListView lvCall = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.callnow, container, false);
		
		lvCall = (ListView)view.findViewById(R.id.cnLV01);
		
		setData();
	  
		return view;
	}
	
	private void setData() {
		if(lvCall == null) return;  
		// Nothing is bound until the shared current-call list exists, so an early refreshData
		// leaves the list empty until a later call.
		if(Vars.callNowList == null) return;
		
		// The adapter is created once and kept; each visit builds a new list, which gets it here.
		if(callNowAdapter == null) {
			callNowAdapter = new CallNowAdapter(getActivity().getApplicationContext());
		}
		lvCall.setAdapter(callNowAdapter);
		
		// The change notice goes through runOnUiThread so the adapter refresh happens on the UI
		// thread, whichever thread calls refreshData.
		getActivity().runOnUiThread(updateUI);
	}
	
	private Runnable updateUI = new Runnable() {
		@Override
		public void run() {
			isChange = true;
			callNowAdapter.notifyDataSetChanged();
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
	public void refreshData(byte type) {
		setData();
	}
	
	@Override
	public byte getType() {
		return 94;
	}
}
