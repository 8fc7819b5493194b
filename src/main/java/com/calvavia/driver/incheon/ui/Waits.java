/*
 * Binds the on-duty screen from static state. init inflates the layout, caches the views, sets
 * their fonts, wires two taps and fills them through setData. refreshData repeats setData whenever
 * the main activity pushes a refresh. The driver's name and car, the work-state word, the
 * wait-area rank and a panel for the first of today's calls all come from DriverDto and Vars. Taps
 * reach the main activity by casting Vars.mContext to MainFuncs.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

/**
 * On-duty screen: the driver, the work state, the wait area and the running call, refreshed every
 * second by Mains.timer().
 */
public class Waits extends Fragment implements IFragment, View.OnClickListener {
	private TextView t01 = null, t02 = null, t03 = null, t04 = null, t05 = null, t11 = null, t12 = null, t13 = null;
	private View l11 = null;

	private LayoutInflater inflater = null;
	private ViewGroup container = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		// The fragment instance survives configuration changes, but onCreateView still rebuilds
		// the view and rebinds every field each time.
		setRetainInstance(true);
		return init();
	}

	private View init() {
		// The busy dialog of the go-on-duty tap closes once the screen is built.
		((MainFuncs)Vars.mContext).closeDialog();

		// One portrait layout serves both orientations.
		View view = inflater.inflate(R.layout.wait, container, false);

		t01 = (TextView)view.findViewById(R.id.wtT01);
		t02 = (TextView)view.findViewById(R.id.wtT02);
		t03 = (TextView)view.findViewById(R.id.wtT03);
		t04 = (TextView)view.findViewById(R.id.wtT04);
		l11 = view.findViewById(R.id.wtL11);
		t05 = (TextView)view.findViewById(R.id.wtT05);
		t11 = (TextView)view.findViewById(R.id.wtT11);
		t12 = (TextView)view.findViewById(R.id.wtT12);
		t13 = (TextView)view.findViewById(R.id.wtT13);

		t01.setTypeface(Vars.fontNormal);
		t02.setTypeface(Vars.fontBold);
		t03.setTypeface(Vars.fontBold);
		t04.setTypeface(Vars.fontNormal);
		t05.setTypeface(Vars.fontBold);
		t11.setTypeface(Vars.fontBold);
		t12.setTypeface(Vars.fontNormal);
		t13.setTypeface(Vars.fontBold);

		l11.setOnClickListener(this);
		t05.setOnClickListener(this);

		setData();
		return view;
	}

	private void setData() {
		// refreshData comes every second, also before the view is bound.
		if(t01 == null) return;

		t01.setText(DriverDto.name + " 기사님");
		t02.setText(DriverDto.carNum);
		// The same words as the status notification.
		if(DriverDto.workState == 2) t03.setText("배차");
		else if(DriverDto.workState == 3) t03.setText("주행");
		else t03.setText("빈차");
		// A wait-area id of 0 or less blanks this line; otherwise it shows the area name and the
		// driver's rank in it.
		t04.setText(DriverDto.waitAreaID > 0 ? DriverDto.waitAreaName + " " + DriverDto.waitAreaRank + "번째" : "");

		// Only the first call counts. It shows the panel only with res 1 or 2, the dispatched and
		// running entries of Finals.CALLSTATES; an empty list or an ended or cancelled call hides
		// the panel.
		CallDto cd = Vars.callTodayList.size() > 0 ? Vars.callTodayList.get(0) : null;
		if(cd != null && (cd.getRes() == 1 || cd.getRes() == 2)) {
			l11.setVisibility(View.VISIBLE);
			t11.setText((cd.getStartdetail() + " " + cd.getStartname()).trim());
			t12.setText((cd.getEnddetail() + " " + cd.getEndname()).trim());
			t13.setText(cd.getElapseTime() + " /" + cd.getDist() + "km");
		} else {
			l11.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap first plays sound 1 on its own thread.
		new PlaySoundHandler((byte)1, false).start();
		if(v.getId() == R.id.wtT05){
			// On duty, Rests offers the slider that goes off duty.
			((MainFuncs)Vars.mContext).changeFragment((byte)84);
			return;
		}
		// A tap on the panel selects the first call, which setData showed, sets callDetailFrom to
		// 1 and opens fragment 25, which the tests cast to CallDetails.
		Vars.callDetailFrom = 1;
		Vars.callDetailPos = 0;
		((MainFuncs)Vars.mContext).changeFragment((byte)25);
	}

	@Override
	public void refreshData(byte type) {
		setData();
	}

	@Override
	public byte getType() {
		// 85 is the value the tests wait for after going on duty.
		return 85;
	}
}
