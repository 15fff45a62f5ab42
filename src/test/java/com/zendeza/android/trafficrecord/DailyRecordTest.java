/*
 * Drives the daily traffic record end to end, starting with the 23:54 alarm. The alarm is fired
 * with the record switch off and then on, and the stored rows are read back. It then checks how
 * the DAO turns stored rows into per-day differences, including across a month boundary.
 */
package com.zendeza.android.trafficrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.trafficwindow.FakeTraffic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTraffic.class)
public class DailyRecordTest {

	@Test
	public void alarmRecordsNetworkAppsAndDeviceRowThenSetsNextOneOnlyWhileSwitchedOn() {
		Context app = RuntimeEnvironment.getApplication();
		FakeTraffic.clear();
		FakeTraffic.install("com.example.alpha", "Alpha", 10001, true);
		FakeTraffic.install("com.example.calc", "Calc", 10003, false);
		FakeTraffic.set(10001, 5000, 700);
		FakeTraffic.set(10003, 9000, 900);
		ShadowTrafficStats.setMobileRxBytes(0);
		ShadowTrafficStats.setMobileTxBytes(0);
		ShadowTrafficStats.setTotalRxBytes(800);
		ShadowTrafficStats.setTotalTxBytes(200);
		long before = System.currentTimeMillis();
		// With the switch still unset, this already schedules an alarm.
		Utils.setTrafficRecord(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals("23:54", cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));
		alarms.fireAlarm(alarm); // the switch is off: no next alarm, and no record in the rows below
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.peekNextScheduledAlarm());
		// Turning the switch on makes the next fired alarm both record and schedule another.
		app.getSharedPreferences("TaskManager", 0).edit().putBoolean("bTrafficRecord", true).commit();
		Utils.setTrafficRecord(app);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarms.peekNextScheduledAlarm());

		// Ordering by uid puts the device row, uid 1000 under package "android", before the app;
		// Calc is absent because it lacks the internet permission.
		Cursor c = new DBOpenHelper(app).getReadableDatabase().rawQuery("SELECT * FROM t_trafficrecord ORDER BY uid", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			assertTrue(c.getLong(c.getColumnIndex("date")) >= before);
			rows.add(c.getInt(c.getColumnIndex("uid")) + " " + c.getString(c.getColumnIndex("package_name")) + " "
					+ c.getLong(c.getColumnIndex("rx_bytes")) + " " + c.getLong(c.getColumnIndex("tx_bytes")));
		}
		c.close();
		// A zero mobile total is stored as 1, as readUID reads it.
		assertEquals(Arrays.asList("1000 android 1 1000", "10001 com.example.alpha 5000 700"), rows);
		ShadowTrafficStats.setMobileRxBytes(100);
		ShadowTrafficStats.setTotalRxBytes(1100);
		cal.setTimeInMillis(System.currentTimeMillis());
		// The map is keyed by month * 32 + day of month, so 5 March (month 2) is 69. The live
		// mobile rx of 100 against the stored 1 gives the diff of 99.
		TrafficDiff day = new TrafficRecordDAO(app).readUID(1000, "android").get(cal.get(Calendar.MONTH) * 32 + cal.get(Calendar.DAY_OF_MONTH));
		assertEquals(99, day.getDiff_rx());
		assertEquals(200, day.getDiff_tx());

		// the 13th of one month and the 1st of the next (neither this month) keep a day each
		TrafficRecordDAO dao = new TrafficRecordDAO(app);
		// Three months ahead modulo 11 is never the current month, and it keeps m + 1 at 11 or
		// below, a valid Calendar month.
		int m = (cal.get(Calendar.MONTH) + 3) % 11;
		int[][] days = { { m, 12 }, { m, 13 }, { m + 1, 1 } };
		for (int d = 0; d < 3; d++) {
			cal.set(cal.get(Calendar.YEAR), days[d][0], days[d][1]);
			// Received bytes are 100, 110 and 140, so consecutive days differ by 10 and, across
			// the month change, by 30.
			dao.add(new TrafficRecord(10009, "com.example.beta", cal.getTimeInMillis(), 100 + 10 * d * d, 0));
		}
		Set<Long> diffs = new HashSet<Long>();
		for (TrafficDiff t : dao.readUID(10009, "com.example.beta").values()) {
			diffs.add(t.getDiff_rx());
		}
		assertTrue(diffs.containsAll(Arrays.asList(10L, 30L)));
	}
}
