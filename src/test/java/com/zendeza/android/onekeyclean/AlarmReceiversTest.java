/*
 * Fires the alarm receivers directly through onReceive with an empty intent. fire() then reads
 * back the receiver class targeted by the next scheduled alarm and the text of the last
 * notification posted. Each test seeds the TaskManager preferences, and for anniversaries the
 * provider, before firing. It then checks the counter, the notice text and the next alarm.
 */
package com.zendeza.android.onekeyclean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendeza.android.anniversarytimer.AnniversaryPad;
import com.zendeza.android.batteryusage.BatteryAlarm;
import com.zendeza.android.onekeyclean.tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alarms that start-up and boot set: each does its work and sets the next one. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {

	private Context ctx = Apps.context();
	private SharedPreferences settings;

	@Before
	public void setUp() {
		// The receivers keep their state in the TaskManager preferences.
		settings = ctx.getSharedPreferences("TaskManager", Context.MODE_PRIVATE);
	}

	/** Runs the receiver; returns the receiver class of the alarm it set, and its notice. */
	private String[] fire(BroadcastReceiver receiver) {
		receiver.onReceive(ctx, new Intent());
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = null;
		// Keeps the text of the last notification listed, or null when none was posted.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		}
		// Takes the next scheduled alarm, so the receiver is expected to have set one.
		return new String[] { shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent()
				.getComponent().getClassName(), text };
	}

	@Test
	public void batteryAlarmCountsAndSetsNext() {
		// The counter goes from 3 to 4 on each firing.
		settings.edit().putInt("BatteryAlarmCounter", 3).commit();
		String[] r = fire(new BatteryAlarm());
		assertEquals(4, settings.getInt("BatteryAlarmCounter", 0));
		assertEquals(BatteryAlarm.class.getName(), r[0]);
	}

	@Test
	public void repaymentReminderShowsAndSetsNext() {
		// With the reminder on and a day value of 3, the notice names 3 days.
		settings.edit().putBoolean("FCcbReminderService", true).putInt("FCDayValue", 3).commit();
		String[] r = fire(new com.zendeza.android.financialcalc.AlarmStart());
		assertEquals(com.zendeza.android.financialcalc.AlarmStart.class.getName(), r[0]);
		assertEquals("距离还款日还有3天，请按时还款！", r[1]);
	}

	@Test
	public void anniversaryReminderShowsSavedOneAndSavesNext() {
		// The notice comes from the saved title and day count, not from the provider rows.
		settings.edit().putString("AnniTitle", "相识").putInt("AnniKeyDay", 100)
				.putInt("AnniRemindBefore", 0).putInt("AnniBefore", -1).commit();
		ContentValues anni = new ContentValues();
		anni.put("title", "生日|1|0|3");
		anni.put("anniversary", System.currentTimeMillis() + 30 * AlarmManager.INTERVAL_DAY);
		ctx.getContentResolver().insert(AnniversaryPad.AnniversaryNotes.CONTENT_URI, anni);
		String[] r = fire(new com.zendeza.android.anniversarytimer.AlarmStart());
		assertEquals("今天是相识第100天", r[1]);
		assertEquals(com.zendeza.android.anniversarytimer.AlarmStart.class.getName(), r[0]);
		// After firing, the only stored anniversary becomes the next one saved.
		assertEquals("生日", settings.getString("AnniTitle", ""));

		// newest date first: reminders in 10 days, 27 days (生日), then 5 days after a past date
		anni.put("title", "旅行|1|0|30");
		anni.put("anniversary", System.currentTimeMillis() + 40 * AlarmManager.INTERVAL_DAY);
		ctx.getContentResolver().insert(AnniversaryPad.AnniversaryNotes.CONTENT_URI, anni);
		anni.put("title", "相识|1|100|0");
		anni.put("anniversary", System.currentTimeMillis() - 95 * AlarmManager.INTERVAL_DAY);
		ctx.getContentResolver().insert(AnniversaryPad.AnniversaryNotes.CONTENT_URI, anni);
		// Picks the soonest reminder: 40-30=10 days, 30-3=27 days, and -95+100=5 days, so 相识 wins.
		Utils.setAnniNextAlarm(ctx);
		assertEquals("相识", settings.getString("AnniTitle", ""));
	}
}
