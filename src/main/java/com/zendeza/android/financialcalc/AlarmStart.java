package com.zendeza.android.financialcalc;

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
 * The repayment alarm: shows the reminder, FCDayValue days before the repayment day, and sets
 * the next month's.
 */
public class AlarmStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("TaskManager", Context.MODE_PRIVATE);
		int days = settings.getInt("FCDayValue", 0);
		String text = days == 0 ? "今天是还款日，请按时还款！" : "距离还款日还有" + days + "天，请按时还款！";

		Notification n = new Notification(R.drawable.icon, "还款提醒", System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.setLatestEventInfo(context, "还款提醒", text, PendingIntent.getActivity(context, 0,
				new Intent(context, Onekeyclean.class), 0));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, n);

		Utils.setNextAlarm(context, settings);
	}
}
