package com.zendeza.android.anniversarytimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendeza.android.onekeyclean.Onekeyclean;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;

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

		Notification n = new Notification(R.drawable.icon, "纪念日提醒", System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.setLatestEventInfo(context, "纪念日提醒", text, PendingIntent.getActivity(context, 0,
				new Intent(context, Onekeyclean.class), 0));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, n);

		Utils.setAnniNextAlarm(context);
	}
}
