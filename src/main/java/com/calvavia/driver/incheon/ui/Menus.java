/*
 * Shows the main menu as a retained fragment with nine tappable items, choosing a portrait or
 * landscape layout from the current orientation. init inflates the layout, binds the nine item
 * layouts and texts, applies the normal font and routes every item click to onClick. A click plays
 * a sound, then asks the host activity, reached through Vars.mContext as MainFuncs, either to
 * switch to another fragment by byte code or to place a call. One item has no action. getType
 * reports 86, and refreshData ignores its argument.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class Menus extends Fragment implements IFragment, android.view.View.OnClickListener {

	/**
	 * The inflater and container are kept from onCreateView so init can inflate the view again
	 * when the configuration changes.
	 */
	private LayoutInflater inflater = null;
	private ViewGroup container = null;

	private View menuItem11Layout = null;
	private View menuItem12Layout = null;
	private View menuItem13Layout = null;
	private View menuItem21Layout = null;
	private View menuItem22Layout = null;
	private View menuItem23Layout = null;
	private View menuItem31Layout = null;
	private View menuItem32Layout = null;
	private View menuItem33Layout = null;
	private TextView menuItem11Text = null;
	private TextView menuItem12Text = null;
	private TextView menuItem13Text = null;
	private TextView menuItem21Text = null;
	private TextView menuItem22Text = null;
	private TextView menuItem23Text = null;
	private TextView menuItem31Text = null;
	private TextView menuItem32Text = null;
	private TextView menuItem33Text = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;
		this.container = container;
		
		// Retaining the instance keeps this fragment object, along with the inflater and container
		// in its fields, when the host activity is re-created.
		setRetainInstance(true);
		return init();		
	}

	private View init() {
		
		// The container's children are removed first so a rebuilt menu does not stack on the old
		// one when init runs again from onConfigurationChanged. The InLayout variant does not
		// request a new layout pass.
		if(container!=null) container.removeAllViewsInLayout();
		
		View view = null;
		
		// The layout is chosen from the orientation at the moment init runs, so after a rotation
		// init must run again to switch between menu and menu_land.
		if(this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = inflater.inflate(R.layout.menu, container, false);
		} else {
			view = inflater.inflate(R.layout.menu_land, container, false);
		}
		
		menuItem11Layout = view.findViewById(R.id.mnL11);
		menuItem12Layout = view.findViewById(R.id.mnL12);
		menuItem13Layout = view.findViewById(R.id.mnL13);
		menuItem21Layout = view.findViewById(R.id.mnL21);
		menuItem22Layout = view.findViewById(R.id.mnL22);
		menuItem23Layout = view.findViewById(R.id.mnL23);
		menuItem31Layout = view.findViewById(R.id.mnL31);
		menuItem32Layout = view.findViewById(R.id.mnL32);
		menuItem33Layout = view.findViewById(R.id.mnL33);
		menuItem11Text = (TextView) view.findViewById(R.id.mnT11);
		menuItem12Text = (TextView) view.findViewById(R.id.mnT12);
		menuItem13Text = (TextView) view.findViewById(R.id.mnT13);
		menuItem21Text = (TextView) view.findViewById(R.id.mnT21);
		menuItem22Text = (TextView) view.findViewById(R.id.mnT22);
		menuItem23Text = (TextView) view.findViewById(R.id.mnT23);
		menuItem31Text = (TextView) view.findViewById(R.id.mnT31);
		menuItem32Text = (TextView) view.findViewById(R.id.mnT32);
		menuItem33Text = (TextView) view.findViewById(R.id.mnT33);

		menuItem11Text.setTypeface(Vars.fontNormal);
		menuItem12Text.setTypeface(Vars.fontNormal);
		menuItem13Text.setTypeface(Vars.fontNormal);
		menuItem21Text.setTypeface(Vars.fontNormal);
		menuItem22Text.setTypeface(Vars.fontNormal);
		menuItem23Text.setTypeface(Vars.fontNormal);
		menuItem31Text.setTypeface(Vars.fontNormal);
		menuItem32Text.setTypeface(Vars.fontNormal);
		menuItem33Text.setTypeface(Vars.fontNormal);
		
		// The listener is set on the item layouts rather than on the texts, so the whole item area
		// responds and onClick compares layout ids.
		menuItem11Layout.setOnClickListener(this);
		menuItem12Layout.setOnClickListener(this);
		menuItem13Layout.setOnClickListener(this);
		menuItem21Layout.setOnClickListener(this);
		menuItem22Layout.setOnClickListener(this);
		menuItem23Layout.setOnClickListener(this);
		menuItem31Layout.setOnClickListener(this);
		menuItem32Layout.setOnClickListener(this);
		menuItem33Layout.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Builds the view again for the new orientation and adds it to the saved container, which
		// init has already cleared of the old view.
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
	
	@Override
	public void refreshData(byte type){
	}
	
	@Override
	public void onClick(View v) {
		
		new PlaySoundHandler((byte) 1, false).start();
		
		// Item ids map to fixed host actions. Most items pass a fragment code to changeFragment,
		// and mnL12's code 31 is the value NotiLists.getType returns. mnL13 calls makeCall with
		// 100 and 0, and mnL21 has no action, so it only plays the sound.
		if(v.getId()==R.id.mnL11) {
			((MainFuncs)Vars.mContext).changeFragment((byte)61);
		} else if(v.getId()==R.id.mnL12) {
			((MainFuncs)Vars.mContext).changeFragment((byte)31);			
		} else if(v.getId()==R.id.mnL13) {
			((MainFuncs)Vars.mContext).makeCall((byte)100, (byte)0);
		} else if(v.getId()==R.id.mnL21) {

		} else if(v.getId()==R.id.mnL22) {
			((MainFuncs)Vars.mContext).changeFragment((byte)94);
		} else if(v.getId()==R.id.mnL23) {
			((MainFuncs)Vars.mContext).changeFragment((byte)37);
		} else if(v.getId()==R.id.mnL31) {
			// callHistoryFrom is set before the fragment change, so the value is already in place
			// when the host switches to code 95.
			Vars.callHistoryFrom = 1;
			((MainFuncs)Vars.mContext).changeFragment((byte)95);
		} else if(v.getId()==R.id.mnL32) {
			((MainFuncs)Vars.mContext).changeFragment((byte)36);
		} else if(v.getId()==R.id.mnL33) {
			((MainFuncs)Vars.mContext).changeFragment((byte)100);
		}
	}
	
	/**
	 * Returns the fixed code 86 that identifies this fragment to callers of IFragment.
	 */
	@Override
	public byte getType() {
		return 86;
	}
}
