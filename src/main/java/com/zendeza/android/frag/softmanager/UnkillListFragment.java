/*
 * Shows the packages on the unkill list and lets the user remove checked ones with the bottom
 * button. The base onClick handles that button by its btnKillAll id. Pull-to-refresh builds a
 * fresh UnkillListAdapter on the main thread and sets it directly, without the base loader.
 */
package com.zendeza.android.frag.softmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendeza.android.rapidhelper.R;

/**
 * 不能杀死的程序列表
 */
public class UnkillListFragment extends SoftsFragment {
	@Override
	public void createAdapter() {
		// Runs on a worker thread when called from the base refresh.
		adapter = new UnkillListAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		btnBelow = (Button)view.findViewById(R.id.btnKillAll);
		btnBelow.setOnClickListener(this);
		holder = (LinearLayout)view.findViewById(R.id.holder2);

		return view;
	}
	
	@Override
	public void onRefresh(int id) {
		super.onRefresh(id);
		// Called on the main thread here, so the adapter is ready to set on the next line.
		createAdapter();
		lv.setAdapter(adapter);
	}
	
}
