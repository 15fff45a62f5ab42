package com.zendeza.android.batteryusage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendeza.android.onekeyclean.tools.Utils;

/**
 * The half-hourly battery alarm: counts itself in BatteryAlarmCounter and sets the next one.
 */
public class BatteryAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("TaskManager", Context.MODE_PRIVATE);
		settings.edit().putInt("BatteryAlarmCounter", settings.getInt("BatteryAlarmCounter", 0) + 1)
				.commit();
		Utils.setBatteryUsageAlarm(context);
	}
}
