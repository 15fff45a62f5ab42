/*
 * Tests the Onekeyclean screen's left menu and its settings panel. Each menu entry must start its
 * screen, and only the traffic screen gets bFromMain=true. Each settings checkbox is found by a
 * tag equal to its preference key. It must show the stored value, and when clicked it must write
 * the new value and act on it: start or stop the floating window service, schedule the traffic
 * alarm, or run an iptables script through RootShell. The lock-screen button must ask for
 * device-admin rights.
 */
package com.zendeza.android.menufragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.zendeza.android.frag.softmanager.SoftManagerActivity;
import com.zendeza.android.ntpsync.NtpSyncActivity;
import com.zendeza.android.onekeyclean.Apps;
import com.zendeza.android.onekeyclean.Onekeyclean;
import com.zendeza.android.phoneinfo.PhoneInfoActivity;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.shortcutwindow.DeviceAdminSample;
import com.zendeza.android.taskmanager.TaskManager;
import com.zendeza.android.testing.RootShell;
import com.zendeza.android.trafficwindow.AppTrafficActivity;
import com.zendeza.android.trafficwindow.FloatingWindowService;
import com.zendeza.android.trafficwindow.TrafficAlarmReceiver;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentsTest {

	@Test
	public void leftMenuOpensEachScreen() {
		Onekeyclean a = Robolectric.buildActivity(Onekeyclean.class).setup().get();
		int[] ids = { R.id.menuSoftManager, R.id.menuTraffic, R.id.menuNtpSync, R.id.menuPhoneInfo,
				R.id.menuTaskManager };
		Class<?>[] screens = { SoftManagerActivity.class, AppTrafficActivity.class,
				NtpSyncActivity.class, PhoneInfoActivity.class, TaskManager.class };
		// Each click starts the next activity, which is read and checked before the following
		// click.
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the traffic entry carries bFromMain=true; for the others the extra is absent or
			// false.
			assertEquals(ids[i] == R.id.menuTraffic, started.getBooleanExtra("bFromMain", false));
		}
	}

	@Test
	public void settingsShowStoredSwitchesAndActOnChanges() throws Exception {
		RootShell.reset();
		final SharedPreferences settings = Apps.context().getSharedPreferences("TaskManager",
				Context.MODE_PRIVATE);
		// Two switches are stored as on before the screen opens, so the boxes must read them
		// rather than default to off.
		settings.edit().putBoolean("bWeChat", true).putBoolean("bTrafficWindow", true).commit();
		Onekeyclean a = Robolectric.buildActivity(Onekeyclean.class).setup().get();
		// Drops services started while opening, so the checks below see only what the clicks start
		// or stop.
		shadowOf(Apps.context()).clearStartedServices();
		String[] keys = { "bCleanCache", "bCleanService", "bTrafficWindow", "bShortcutWindow",
				"bWeChat", "bTrafficRecord", "bAppFirewall", "bAutoStartManager", "bAutoTimeSync" };
		for (String key : keys) {
			// The tag is the preference key itself.
			CheckBox cb = (CheckBox) a.getWindow().getDecorView().findViewWithTag(key);
			assertEquals(key, settings.getBoolean(key, false), cb.isChecked());
		}

		CheckBox window = (CheckBox) a.getWindow().getDecorView().findViewWithTag("bTrafficWindow");
		// Clearing the box writes false and stops FloatingWindowService. Checking it again starts
		// the service.
		window.performClick();
		assertFalse(settings.getBoolean("bTrafficWindow", true));
		assertEquals(FloatingWindowService.class.getName(),
				shadowOf(Apps.context()).getNextStoppedService().getComponent().getClassName());
		window.performClick();
		assertEquals(FloatingWindowService.class.getName(),
				shadowOf(Apps.context()).getNextStartedService().getComponent().getClassName());

		// The switch starts off, so one click turns recording on.
		a.getWindow().getDecorView().findViewWithTag("bTrafficRecord").performClick();
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		assertTrue(settings.getBoolean("bTrafficRecord", false));
		boolean recording = false;
		// Other alarms may be scheduled too, so any alarm aimed at TrafficAlarmReceiver counts.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			recording |= shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
					.equals(TrafficAlarmReceiver.class.getName());
		}
		assertTrue(recording);
		a.getWindow().getDecorView().findViewWithTag("bAppFirewall").performClick();
		// The firewall script runs off the main thread, so the test polls until exactly one script
		// is recorded.
		Apps.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return RootShell.scripts().size() == 1;
			}
		});
		assertTrue(RootShell.scripts().get(0).contains("iptables"));

		// The request must name DeviceAdminSample as the admin component.
		a.findViewById(R.id.btnLockScreen).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(new ComponentName(a, DeviceAdminSample.class),
				ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
	}
}
