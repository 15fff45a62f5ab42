/*
 * On boot, reloads saved app lists into Utils, re-applies the features enabled in the
 * "TaskManager" preferences and re-arms alarms. When auto-start management is on, it keeps the
 * broadcast open and kills auto-started apps after a delay.
 */
package com.zendeza.android.onekeyclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.onekeyclean.tools.PrefsStringSetHandler;
import com.zendeza.android.onekeyclean.tools.Utils;

import java.util.HashSet;

public class BootBroadcastReceiver extends BroadcastReceiver{

	public static final String TAG = BootBroadcastReceiver.class.getSimpleName();
	Context mContext;
	PendingResult pendingResult;
	/**
	 * The receiver is created on the main thread, so the delayed runnable runs there too.
	 */
	Handler handler = new Handler();
	
	/**
	 * Must run only after onReceive has called goAsync, since pendingResult and mContext are set
	 * there.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			Utils.killAutoStartApp(mContext);
			// Ends the asynchronous broadcast that goAsync started.
			pendingResult.finish();
		}
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			SharedPreferences preferSettings = context.getSharedPreferences("TaskManager", Context.MODE_PRIVATE);
			// Fills the static lists in Utils from preferences before the later steps run.
			Utils.noautostart_list = PrefsStringSetHandler.getStringSet(preferSettings, new HashSet<String>(), "no_auto_start_list");
			Utils.app_lock_list = PrefsStringSetHandler.getStringSet(preferSettings, new HashSet<String>(), "app_lock_list");
			boolean bAppFirewall = preferSettings.getBoolean("bAppFirewall", false);
			if(bAppFirewall){
				Api.applySavedIptablesRules(context, false);
			}
			boolean bTrafficRecord = preferSettings.getBoolean("bTrafficRecord", false);
			if(bTrafficRecord){
				Utils.setTrafficRecord(context);
			}
			Utils.checkStartService(context, preferSettings);
			Utils.setBatteryUsageAlarm(context);
			Utils.setNextAlarm(context, preferSettings);
			Utils.setAnniNextAlarm(context);
			boolean bAutoStartManager = preferSettings.getBoolean("bAutoStartManager", false);
			if(bAutoStartManager){
				// Kept for the runnable, which runs after onReceive has returned.
				mContext = context;
				// Waits 30 s (30*1000 ms) before killing auto-started apps. The broadcast stays
				// open until then, so the process is kept for the runnable.
				pendingResult = goAsync();
				handler.postDelayed(runnable, 30*1000);
			}
			boolean bAutoTimeSync = preferSettings.getBoolean("bAutoTimeSync", false);
			if(bAutoTimeSync){
				Utils.ntpSyncTime();
			}
		}
	}

}
