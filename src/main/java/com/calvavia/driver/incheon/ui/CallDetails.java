/*
 * Shows one call with start and destination lines and buttons chosen by the call's getRes() value,
 * taken from Vars.callHistoryList when Vars.callDetailFrom is 2 and from Vars.callTodayList
 * otherwise, at index Vars.callDetailPos. State 1 offers phone, route, message, cancel and a
 * boarding button. State 2 offers route and a finish button, and any other state shows only a
 * close button that switches to fragment 88. Button t92 starts locked with its pressed background,
 * and the tt task unlocks it about ten seconds after the timer starts. The fragment is retained,
 * so onConfigurationChanged rebuilds its views through init() while the timer keeps running, and
 * refreshData redraws from the lists.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.util.Timer;
import java.util.TimerTask;

public class CallDetails extends Fragment implements IFragment, View.OnClickListener {
	private TextView	t01 = null, t02 = null, t03 = null, t04 = null,
			t91 = null, t92 = null;
	private View		v01 = null, v02 = null, v11 = null, v12 = null,
			v13 = null, v91 = null;
	/**
	 * The call on screen, read again from its list on every setData.
	 */
	private CallDto		cd = null;
	private String		msg = "";
	
	/**
	 * Kept from onCreateView, along with container, so init() can inflate again on a configuration
	 * change.
	 */
	private LayoutInflater inflater = null;
	private ViewGroup container = null;
	
	/**
	 * Ticks left until t92 unlocks; tt and init() read and write it under the fragment's lock.
	 */
	public int counter = 10;
	/**
	 * Bound to the constructing thread's looper, so updatebutton posts view changes there instead
	 * of touching views on the Timer thread.
	 */
	private final Handler handler = new Handler();
	private Timer timer = null;
	
	/**
	 * Ticks once a second on a Timer thread. From 10 the button unlocks on the 11th run, about 10
	 * s after scheduling, and the listener is then set again after every later tick.
	 */
	public TimerTask tt = new TimerTask() {
		@Override
		public void run() {
			synchronized (CallDetails.this) {
			if (counter == 0) {  
                // update the button and its listener on the UI thread
                updatebutton();
            } else if (counter < 0) {
            	counter = 0;
            } else {
            	counter--;
            }
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		// A retained fragment is not destroyed when its activity is recreated, so onDestroy and
		// its timer cancel do not run then.
		setRetainInstance(true);
		return init();
	}
	
	private View init() {
		// Clears the old views without a layout pass, so the rebuilt view replaces the earlier one
		// instead of stacking on it.
		if (container != null)
			container.removeAllViewsInLayout();
		int height = 0;
		View view = null;
		if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// screenMode 1 takes sWidth as the portrait width and any other value takes sHeight.
			// For example, w 1080 with 120 dp at density 3 (360 px) gives (1080 - 360) / 3 = 240
			// px per button side; if the lookup throws, the margin is 0.
			short w = Vars.screenMode == 1 ? Vars.sWidth : Vars.sHeight;
			int btnMarginSize = 0;
			try {
				btnMarginSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
			} catch (Exception e) {
				btnMarginSize = 0;
			}
			height = (w - btnMarginSize) / 3;
			view = inflater.inflate(R.layout.calldetail, container, false);
		} else {
			short w = Vars.screenMode == 1 ? Vars.sHeight : Vars.sWidth;
			int btnMarginSize = 0;
			try {
				btnMarginSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			} catch (Exception e) {
				btnMarginSize = 0;
			}
			// Half the long side, minus 60 dp, split three ways: w 1920 at density 3 gives (960 -
			// 180) / 3 = 260 px.
			height = ((w / 2) - btnMarginSize) / 3;
			view = inflater.inflate(R.layout.calldetail_land, container, false);
		}
		
		// Opening the detail clears the incoming-call flag and closes any dialog on the main
		// context.
		Vars.isCall = false;
		((MainFuncs)Vars.mContext).closeDialog();
		
		t01 = (TextView)view.findViewById(R.id.cdT01);
		t02 = (TextView)view.findViewById(R.id.cdT02);
		t03 = (TextView)view.findViewById(R.id.cdT03);
		t04 = (TextView)view.findViewById(R.id.cdT04);
		t91 = (TextView)view.findViewById(R.id.cdT91);
		t92 = (TextView)view.findViewById(R.id.cdT92);
		
		v01 = view.findViewById(R.id.cdV01);
		v02 = view.findViewById(R.id.cdV02);
		v11 = view.findViewById(R.id.cdV11);
		v12 = view.findViewById(R.id.cdV12);
		v13 = view.findViewById(R.id.cdV13);
		v91 = view.findViewById(R.id.cdV91);
		
		v11.setOnClickListener(this);
		v12.setOnClickListener(this);
		v13.setOnClickListener(this);
		t91.setOnClickListener(this);
		// t92 starts locked, with no listener and the pressed background, until updatebutton runs.
		t92.setOnClickListener(null);
		t92.setBackgroundResource(R.drawable.callbrief_accept_pressed);
		
		t01.setTypeface(Vars.fontBold);
		t02.setTypeface(Vars.fontNormal);
		t03.setTypeface(Vars.fontBold);
		t04.setTypeface(Vars.fontNormal);
		t91.setTypeface(Vars.fontBold);
		t92.setTypeface(Vars.fontBold);
		
		// One params object, made square, is shared by all three buttons.
		ViewGroup.LayoutParams lp = v11.getLayoutParams();
		lp.width = height;
		lp.height = height;
		v11.setLayoutParams(lp);
		v12.setLayoutParams(lp);
		v13.setLayoutParams(lp);
		
		setData();
		
		// A TimerTask can be scheduled only once, so tt is started once per instance and later
		// inits only reset counter.
		if (timer == null) {
			timer = new Timer();
	        timer.schedule(tt, 0L, 1000L);
		}
		else synchronized (this) {
			counter = 10;
		}
		
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // onCreateView is not rerun here, so the new view is added to the saved container by hand
        // after init() clears it.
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
	public void onDestroy() {
		// Nothing else in this fragment cancels the timer that drives tt.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// Click sound 1 plays for every handled view, including t01 to t04, which do nothing else.
		new PlaySoundHandler((byte) 1, false).start();
		
		if (view.getId() == R.id.cdV11) {
			if (cd.getRes() == 1)	// 전화걸기
				((MainFuncs)Vars.mContext).makeCall(Vars.callDetailFrom, Vars.callDetailPos);
		} else if (view.getId() == R.id.cdV12) {
			// Routing only for states 1 and 2, passing the state along.
			if (cd.getRes() > 0 && cd.getRes() < 3) {
				((MainFuncs)Vars.mContext).routeMap(cd.getRes(), Vars.callDetailPos);
			}
		} else if (view.getId() == R.id.cdV13) {
			// Arrival notice to the customer of the shown call.
			new SmsDialogs(getActivity(), R.style.popDialog, cd.getCpnum()).show();
		} else if (view.getId() == R.id.cdT01 || view.getId() == R.id.cdT02 ||
					view.getId() == R.id.cdT03 || view.getId() == R.id.cdT04) {
			// no action for these views
		} else if (view.getId() == R.id.cdT91) {
			if (cd.getRes() == 1)	// 취소버튼
				((MainFuncs)Vars.mContext).showCancel();
			else
				((MainFuncs)Vars.mContext).changeFragment((byte) 88);
		} else if (view.getId() == R.id.cdT92) {
			// Only states 1 and 2 show t92, and they send 28 and 29 respectively.
			if (cd.getRes() == 1)	// 승차버튼
				SendData.longData((byte) 28);
			else	// 운행 완료
				SendData.longData((byte) 29);
		}
	}

	private void setData() {
		// Returns until onCreateView has built the views, so an earlier refreshData does nothing.
		if (t01 == null)
			return;
		((MainFuncs)Vars.mContext).closeDialog();
		// Vars.callDetailPos must be a valid index in the chosen list, or get throws.
		if (Vars.callDetailFrom == 2)
			cd = Vars.callHistoryList.get(Vars.callDetailPos);
		else
			cd = Vars.callTodayList.get(Vars.callDetailPos);
		if (cd.getRes() == 1){
			v01.setVisibility(View.VISIBLE);
			v02.setVisibility(View.GONE);
			v11.setVisibility(View.VISIBLE);
			v13.setVisibility(View.VISIBLE);
			
			t01.setTextColor(0xFFDCB969);
			t03.setTextColor(0xFFC8C8C8);
			
			t01.setOnClickListener(null);
			t02.setOnClickListener(null);
			t03.setOnClickListener(null);
			t04.setOnClickListener(null);
			
			v91.setVisibility(View.VISIBLE);
			t91.setVisibility(View.VISIBLE);
			t92.setVisibility(View.VISIBLE);
			
			// Relocks t92 on each redraw in state 1; since counter stays 0 after the first unlock,
			// the next tick unlocks it again within about a second.
			t92.setOnClickListener(null);
			t92.setBackgroundResource(R.drawable.callbrief_accept_pressed);
			
			t91.setText("취 소");
			t92.setText("손님 승차");
		} else if (cd.getRes() == 2) {
			v01.setVisibility(View.GONE);
			v02.setVisibility(View.VISIBLE);
			v11.setVisibility(View.INVISIBLE);
			v13.setVisibility(View.INVISIBLE);
			
			t01.setTextColor(0xFFC8C8C8);
			t03.setTextColor(0xFFDCB969);
			
			t01.setOnClickListener(null);
			t02.setOnClickListener(null);
			t03.setOnClickListener(null);
			t04.setOnClickListener(null);
			
			v91.setVisibility(View.GONE);
			t91.setVisibility(View.GONE);
			t92.setVisibility(View.VISIBLE);
			
			t92.setText("운행 완료");
		} else {	// 그외
			v01.setVisibility(View.GONE);
			v02.setVisibility(View.GONE);
			v11.setVisibility(View.INVISIBLE);
			v13.setVisibility(View.INVISIBLE);
			
			v91.setVisibility(View.GONE);
			t91.setVisibility(View.VISIBLE);
			t92.setVisibility(View.GONE);
			
			if (cd.getRes() == 3) {
				t01.setTextColor(0xFFDCB969);
				t03.setTextColor(0xFFDCB969);
			} else {
				t01.setTextColor(0xFFC8C8C8);
				t03.setTextColor(0xFFC8C8C8);
			}
			
			t01.setOnClickListener(this);
			t02.setOnClickListener(this);
			t03.setOnClickListener(this);
			t04.setOnClickListener(this);
			
			t91.setText("닫 기");
		}
		
		t01.setText(cd.getStartname().trim());
		t02.setText((cd.getStartgu()+" "+cd.getStartdong()).trim());
		
		// Same destination choice as the offer screen: all three fields empty gives the
		// no-destination text, only enddong shows it alone, enddetail without endname shows it
		// over gu and dong, and any endname takes the first line.
		if (cd.getEnddong().equals("") && cd.getEnddetail().equals("") && cd.getEndname().equals("")) {
			t03.setText("목적지 없음");
			t04.setText("");
		} else
		if(cd.getEnddetail().equals("") && cd.getEndname().equals("")) {
			t03.setText(cd.getEnddong().trim());
			t04.setText("");
		} else if (!cd.getEnddetail().equals("") && cd.getEndname().equals("")) {
			t03.setText(cd.getEnddetail().trim());
			t04.setText((cd.getEndgu()+" "+cd.getEnddong()).trim());
		} else {
			t03.setText(cd.getEndname().trim());
			t04.setText((cd.getEndgu()+" "+cd.getEnddong()).trim());
		}
	}
	/**
	 * Called from the Timer thread; posting through handler moves the view changes to its looper,
	 * and this repeats on every tick while counter stays 0.
	 */
	private void updatebutton() {
        Runnable UpdateRun = new Runnable() {
            
            @Override 
            public void run() {
                t92.setOnClickListener(CallDetails.this);
                t92.setBackgroundResource(R.drawable.callbrief_accept_selector);
            }
        }; 
        
        handler.post(UpdateRun);
    }
	
	@Override
	public void refreshData(byte cmd) {
		setData();
	}
	
	@Override
	public byte getType() {
		return 25;
	}
}
