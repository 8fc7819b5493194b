/*
 * A fragment that shows the wait-area list and, when the driver has a wait area set, its name,
 * waiting count, rank and a request or cancel button. onCreateView binds the views and calls
 * setData, and refreshData from IFragment calls setData again to redraw the same views. setData
 * reads shared state from DriverDto and Vars, creates the WaitAreaAdapter once, then notifies it
 * on the UI thread. The button sends SendData.regWait, and onClick does not redraw anything
 * itself.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.adapter.WaitAreaAdapter;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class WaitAreas extends Fragment implements IFragment, View.OnClickListener{
	private View view = null;
	private View waitInfoLayout = null;
	
	private ListView lvWait = null;
	
	private TextView 
		headerText1 = null, headerText2 = null, headerText3 = null,
		headerText4 = null, areaNameText = null, waitCountText = null,
		waitRankText = null, registerText = null;
	
	private WaitAreaAdapter adapter = null;
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wait_area, container, false);
		
		lvWait = (ListView)view.findViewById(R.id.waLV01);
		
		waitInfoLayout = view.findViewById(R.id.waL11);
		
		headerText1 = (TextView)view.findViewById(R.id.waT01);
		headerText2 = (TextView)view.findViewById(R.id.waT02);
		headerText3 = (TextView)view.findViewById(R.id.waT03);
		headerText4 = (TextView)view.findViewById(R.id.waT04);
		areaNameText = (TextView)view.findViewById(R.id.waT11);
		waitCountText = (TextView)view.findViewById(R.id.waT12);
		waitRankText = (TextView)view.findViewById(R.id.waT13);
		registerText = (TextView)view.findViewById(R.id.waT14);
		
		headerText1.setTypeface (Vars.fontNormal);
		headerText2.setTypeface (Vars.fontNormal);
		headerText3.setTypeface (Vars.fontNormal);
		headerText4.setTypeface (Vars.fontNormal);
		areaNameText.setTypeface(Vars.fontNormal);
		waitCountText.setTypeface(Vars.fontNormal);
		waitRankText.setTypeface(Vars.fontNormal);
		registerText.setTypeface(Vars.fontNormal);
		
		registerText.setOnClickListener(this);
		
		setData();
		
		return view;
	}
	
	private void setData() {
		// Skips refreshes that arrive before onCreateView has bound the list, and any that arrive
		// before Vars.waitList is loaded.
		if(lvWait == null) return;
		if(Vars.waitList == null) return;
		
		// A waitAreaID of 0 means no area, so the info block is hidden.
		if(DriverDto.waitAreaID != 0) {
			waitInfoLayout.setVisibility(View.VISIBLE);
			
			if(DriverDto.waitAreaName.equals("")) {
				// Fills an empty name from Vars.areaDataInfo and stores it back into DriverDto, so
				// later refreshes skip the lookup.
				DriverDto.waitAreaName = Vars.areaDataInfo.get(DriverDto.waitAreaID);
			}
			
			areaNameText.setText(DriverDto.waitAreaName);
			
			// Each row is {area ID, waiting count}. If no row matches, the count shows 0.
			waitCountText.setText("0");
			for(short info[] : Vars.waitList) {
				if(info[0] == DriverDto.waitAreaID) {
					waitCountText.setText(info[1] + "");
					break;
				}
			}

			// Rank 0 means not queued, so the rank is blank and the button offers a request;
			// otherwise it shows the rank and offers a cancel.
			if(DriverDto.waitAreaRank == 0) {
				waitRankText.setText("");
				registerText.setText("요청");
			} else {
				waitRankText.setText(DriverDto.waitAreaRank + "");
				registerText.setText("취소");
			}
		} else {
			waitInfoLayout.setVisibility(View.GONE);
		}
		
		if(adapter == null) {
			adapter = new WaitAreaAdapter(getActivity().getApplicationContext());
			
			lvWait.setAdapter(adapter);
		}
		
		
		// runOnUiThread runs the update at once when already on the UI thread and posts it
		// otherwise.
		getActivity().runOnUiThread(updateUI);
	}
	
	private Runnable updateUI = new Runnable() {
		
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			
			lvWait.requestFocus();
		}
	};

	@Override
	public void refreshData(byte type) {
		Log.e("WA", "REFRESH DATA");
		
		setData();
	}

	@Override
	public void onClick(View v) {
		new PlaySoundHandler((byte) 1, false).start();
		
		if(v.getId() == R.id.waT14) {
			// Same rank test as setData: when not queued it sends the current area ID, and when
			// queued it sends 0.
			if(DriverDto.waitAreaRank == 0) {
				SendData.regWait(DriverDto.waitAreaID);
			} else {
				SendData.regWait((short)0);
			}
		}
	}
	
	public byte getType() {
		return 37;
	}
	
}
