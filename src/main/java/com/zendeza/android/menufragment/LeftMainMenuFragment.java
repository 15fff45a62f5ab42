/*
 * Inflates the left menu, makes this fragment the click listener of each entry in ENTRIES, and on
 * a click starts the activity that the entry's id maps to. No state is kept between clicks.
 */
package com.zendeza.android.menufragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendeza.android.frag.softmanager.SoftManagerActivity;
import com.zendeza.android.ntpsync.NtpSyncActivity;
import com.zendeza.android.phoneinfo.PhoneInfoActivity;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.taskmanager.TaskManager;
import com.zendeza.android.trafficrank.TrafficRankActivity;
import com.zendeza.android.trafficwindow.AppTrafficActivity;

/**
 * The left menu of the main screen (basic features): one entry per feature screen.
 */
public class LeftMainMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Each id here needs a view in menu_left, or findViewById returns null and onCreateView
	 * throws, and a case in onClick to pick its screen.
	 */
	private static final int[] ENTRIES = { R.id.menuSoftManager, R.id.menuTraffic, R.id.menuTrafficRank,
			R.id.menuNtpSync, R.id.menuPhoneInfo, R.id.menuTaskManager };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_left, container, false);
		for (int id : ENTRIES) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Starts empty: the switch below sets its target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.menuSoftManager:
			intent.setClass(getActivity(), SoftManagerActivity.class);
			break;
		case R.id.menuTraffic:
			intent.setClass(getActivity(), AppTrafficActivity.class);
			// Only the traffic screen gets the bFromMain extra, set to true.
			intent.putExtra("bFromMain", true);
			break;
		case R.id.menuTrafficRank:
			intent.setClass(getActivity(), TrafficRankActivity.class);
			break;
		case R.id.menuNtpSync:
			intent.setClass(getActivity(), NtpSyncActivity.class);
			break;
		case R.id.menuPhoneInfo:
			intent.setClass(getActivity(), PhoneInfoActivity.class);
			break;
		case R.id.menuTaskManager:
			intent.setClass(getActivity(), TaskManager.class);
			break;
		}
		// Only views whose ids are in ENTRIES carry this listener, so each click has matched a
		// case by now.
		startActivity(intent);
	}
}
