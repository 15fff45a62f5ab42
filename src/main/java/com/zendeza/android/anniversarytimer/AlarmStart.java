package com.zendeza.android.anniversarytimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendeza.android.onekeyclean.tools.Utils;

/**
 * The anniversary alarm: shows the reminder that Utils.setAnniNextAlarm saved, then sets the
 * next one. AnniBefore is 1 for a date still ahead (a countdown of AnniKeyDay days to it) and -1
 * for a date passed (its AnniKeyDay-th day); the alarm rings AnniRemindBefore days early.
 */
public class AlarmStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("TaskManager", Context.MODE_PRIVATE);
		String title = settings.getString("AnniTitle", "");
		int keyDay = settings.getInt("AnniKeyDay", 0);
		int remindBefore = settings.getInt("AnniRemindBefore", 0);
		String text;
		if (settings.getInt("AnniBefore", 1) == 1) {
			text = "距离" + title + "还有" + (keyDay + remindBefore) + "天";
		} else if (remindBefore == 0) {
			text = "今天是" + title + "第" + keyDay + "天";
		} else {
			text = remindBefore + "天后是" + title + "第" + keyDay + "天";
		}

		Utils.showReminder(context, 2, "纪念日提醒", text);

		Utils.setAnniNextAlarm(context);
	}
}
