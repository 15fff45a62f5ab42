/*
 * Lists packages of a type the user picked and names the bottom button after that type. The type
 * is stored as the int "SoftType" in the "TaskManager" preferences. The base refresh runs
 * createAdapter on a worker thread, which reads the type, builds the adapter and posts the button
 * relabel to the main thread. Pull-to-refresh instead calls createAdapter and sets the adapter
 * directly.
 */
package com.zendeza.android.frag.softmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendeza.android.rapidhelper.R;

public class SelfListFragment extends SoftsFragment {
	/**
	 * These values match what the base class's list dialog stores, the chosen index plus one, so
	 * the first menu item is 1.
	 */
	private static final int AUTO_REBOOT = 1;//自启动
	private static final int SEND_SMS = 2;//发送短信
	private static final int CALL_PHONE = 3;//拨打电话
	private static final int INTERNET = 4;//使用网络
	
	private FragmentActivity f_activity;
	/**
	 * Defaults to AUTO_REBOOT while the preference has never been written.
	 */
	private int softType=AUTO_REBOOT;

	
	@Override
	public void createAdapter() {
		this.f_activity = getActivity();
		// getActivity() returns null once the fragment is detached; the old adapter and button
		// text then stay.
		if (f_activity!=null) {
			SharedPreferences prefs = f_activity.getSharedPreferences("TaskManager",Context.MODE_PRIVATE);
			softType = prefs.getInt("SoftType", AUTO_REBOOT);
			adapter = new AllSoftListAdapter(f_activity,softType);
			// createAdapter may run on the base class's worker thread, so the button text is
			// changed through a handler created with the fragment.
			handlerSelf.post(runnableSelf);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		
		btnBelow = (Button)view.findViewById(R.id.btnList);
		btnBelow.setOnClickListener(this);
		holder = (LinearLayout)view.findViewById(R.id.holder3);
		
		return view;
	}
	
	@Override
	public void onRefresh(int id) {
		super.onRefresh(id);
		createAdapter();
		lv.setAdapter(adapter);
	}
	
	private Handler handlerSelf = new Handler();

	private Runnable runnableSelf = new Runnable() {
		public void run() {
			switch (softType) {
			case AUTO_REBOOT:
				btnBelow.setText("自启动列表");
				break;
			case SEND_SMS:
				btnBelow.setText("发送短信列表");
				break;
			case CALL_PHONE:
				btnBelow.setText("拨打电话列表");
				break;
			case INTERNET:
				btnBelow.setText("使用网络列表");
				break;
	
			// Any other stored value leaves the button text unchanged.
			default:
				break;
			}
			
		}
	};

}
