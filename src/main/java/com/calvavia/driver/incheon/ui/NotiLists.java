/*
 * Shows the notice list as a fragment backed by a NotiListAdapter over Vars.notiList. Building the
 * view and each refreshData call go through setData, which first closes any open dialog through
 * the host, then attaches a new adapter and posts a notify to the UI thread. getType reports 31,
 * the code Menus passes for its mnL12 item.
 */
package com.calvavia.driver.incheon.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.adapter.NotiListAdapter;
import com.calvavia.driver.incheon.util.IFragment;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

public class NotiLists extends Fragment implements IFragment {

	private View view = null;
	private ListView listView = null;
	private NotiListAdapter notiListAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.notilist, container, false);

		listView = (ListView) view.findViewById(R.id.ntLV01);
		setData();

		return view;
	}

	/**
	 * listView is null until onCreateView runs, so earlier refreshes are skipped. The dialog is
	 * closed even when there is no notice list, and a fresh adapter is created on every call.
	 */
	private void setData() {
		if(listView == null) return;
		Log.e("NOTI", "NOTI SETDATA~~~~~~~");
		((MainFuncs)Vars.mContext).closeDialog();
		if(Vars.notiList==null) return;

		notiListAdapter = new NotiListAdapter(getActivity().getApplicationContext());
		listView.setAdapter(notiListAdapter);

		getActivity().runOnUiThread(updateUI);

	}

	private Runnable updateUI = new Runnable() {
		@Override
		public void run() {
			notiListAdapter.notifyDataSetChanged();
			listView.requestFocus();
		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void refreshData(byte type) {

		if(listView == null) return;
		setData();
	}

	@Override
	public byte getType() {
		return 31;
	}
}
