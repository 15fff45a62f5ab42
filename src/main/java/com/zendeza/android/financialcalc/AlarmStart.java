package com.zendeza.android.financialcalc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendeza.android.onekeyclean.tools.Utils;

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

		Utils.showReminder(context, 1, "还款提醒", text);

		Utils.setNextAlarm(context, settings);
	}
}
