/*
 * Checks one boot-completed broadcast from start to end. The broadcast is sent as an ordered
 * broadcast, and the test expects it to restore the saved no-auto-start and app-lock lists into
 * Utils, run one root script that adds iptables chains, schedule four alarms and start the
 * shortcut window service. It also expects a second root script, run after thirty seconds, that
 * force-stops the listed packages before the broadcast may finish. The inputs are the
 * "TaskManager" preferences and one anniversary row.
 */
package com.zendeza.android.onekeyclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zendeza.android.anniversarytimer.AnniversaryPad;
import com.zendeza.android.batteryusage.BatteryAlarm;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.shortcutwindow.ShortcutWindowService;
import com.zendeza.android.testing.RootShell;
import com.zendeza.android.trafficwindow.TrafficAlarmReceiver;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

	@Test
	public void bootRestoresListsRulesAlarmsServicesThenStopsAutoStarts() throws Exception {
		// RootShell keeps the scripts it recorded in earlier tests, so it is cleared first;
		// otherwise the script counts below would be off.
		RootShell.reset();
		Context ctx = Apps.context();
		List<ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
		// The receiver must be the first one resolved for this action, or the assertions below
		// would test some other receiver.
		assertEquals(BootBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

		// commit writes at once, so the receiver reads these values when the broadcast runs.
		ctx.getSharedPreferences("TaskManager", Context.MODE_PRIVATE).edit()
				.putStringSet("no_auto_start_list", Collections.singleton("com.example.auto"))
				.putStringSet("app_lock_list", Collections.singleton("com.example.locked"))
				.putBoolean("bAppFirewall", true).putBoolean("bTrafficRecord", true)
				.putBoolean("bAutoStartManager", true).putBoolean("FCcbReminderService", true)
				.putBoolean("bShortcutWindow", true).commit();
		ContentValues anni = new ContentValues();
		anni.put("title", "生日|1|0|3");
		// Thirty days ahead keeps the anniversary in the future, so it gets an alarm.
		anni.put("anniversary", System.currentTimeMillis() + 30 * AlarmManager.INTERVAL_DAY);
		ctx.getContentResolver().insert(AnniversaryPad.AnniversaryNotes.CONTENT_URI, anni);

		// A one-element array lets the anonymous result receiver flip a flag that the test can
		// read. It becomes true only when the ordered broadcast is finished.
		final boolean[] done = { false };
		ctx.sendOrderedBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done[0] = true;
			}
		}, null, 0, null, null);
		// Runs onReceive and everything it posts for the current time, without moving the clock
		// toward the delayed force-stop.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Collections.singleton("com.example.auto"), Utils.noautostart_list);
		assertEquals(Collections.singleton("com.example.locked"), Utils.app_lock_list);
		assertEquals(1, RootShell.scripts().size());
		assertTrue(RootShell.scripts().get(0).contains("iptables -N"));
		Set<String> alarms = new HashSet<String>();
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Each pending intent names its target class, and collecting the names in a set makes the
		// check ignore the order in which the alarms were set.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			alarms.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(TrafficAlarmReceiver.class.getName(),
				BatteryAlarm.class.getName(), com.zendeza.android.financialcalc.AlarmStart.class.getName(),
				com.zendeza.android.anniversarytimer.AlarmStart.class.getName())), alarms);
		assertEquals(ShortcutWindowService.class.getName(),
				shadowOf(Apps.context()).getNextStartedService().getComponent().getClassName());

		// the broadcast stays open, keeping the process, until the auto-started apps are stopped
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(1, RootShell.scripts().size());
		assertFalse(done[0]);
		// The 29 seconds above plus this 1 second make exactly 30, so the force-stop and the end
		// of the broadcast fall in this last second. The script is one " \n"-terminated line
		// followed by a blank line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("am force-stop com.example.auto \n\n", RootShell.scripts().get(1));
		assertTrue(done[0]);
	}
}
