/*
 * Tests the floating traffic window service in two parts. The first checks that the window shows
 * the last second's traffic in KB and opens the speed screen on a tap unless that screen is
 * already on top. It also checks that a drag moves the window and saves its position, and that
 * ticking stops once the service is destroyed. The second runs the guard task directly: it must
 * restart a guarded app that is not on top and post a notification, and do nothing when that app
 * is on top.
 */
package com.zendeza.android.trafficwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {

	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = app.getSharedPreferences("TaskManager", 0);

	/**
	 * Replaces the task list with one task whose top and base activity are the given component.
	 */
	private void setTopTask(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/**
	 * Down and event times are 0; only the action and the point matter here.
	 */
	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void showsLastSecondInKbOpensAppTrafficOnTapAndKeepsDraggedPosition() {
		prefs.edit().putBoolean("bTrafficWindow", true).commit();
		ShadowTrafficStats.setTotalRxBytes(5000);
		// Starts the service from the saved switch; the controller is built from that very intent.
		Utils.checkStartService(app, prefs);
		ServiceController<FloatingWindowService> sc = Robolectric.buildService(FloatingWindowService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		assertEquals(1, wm.getViews().size());
		View window = wm.getViews().get(0);
		TextView tv = (TextView) window.findViewById(R.id.tvTrafficData);
		shadowOf(Looper.getMainLooper()).idle();
		// The first tick only records the 5000 bytes, so it shows 0; 3 × 1024 more bytes a second
		// later show as 3.
		assertEquals("0", tv.getText().toString());
		ShadowTrafficStats.setTotalRxBytes(5000 + 3 * 1024);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("3", tv.getText().toString());

		setTopTask("com.example.other", "com.example.other.Main");
		touch(window, MotionEvent.ACTION_DOWN, 10, 10);
		// A one-pixel move still counts as a tap.
		touch(window, MotionEvent.ACTION_UP, 11, 10);
		assertEquals(AppTrafficActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		setTopTask(app.getPackageName(), AppTrafficActivity.class.getName());
		touch(window, MotionEvent.ACTION_DOWN, 10, 10);
		// A tap while the speed screen is on top starts nothing.
		touch(window, MotionEvent.ACTION_UP, 10, 10);
		touch(window, MotionEvent.ACTION_DOWN, 10, 10);
		touch(window, MotionEvent.ACTION_MOVE, 60, 40);
		touch(window, MotionEvent.ACTION_UP, 60, 40);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The drag of 50 by 30 pixels moves the window by that much and saves both coordinates.
		assertEquals(50, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
		assertEquals(50, prefs.getInt("xposition", 0));
		assertEquals(30, prefs.getInt("yposition", 0));

		sc.destroy(); // the ticks stop with the service
		ShadowTrafficStats.setTotalRxBytes(5000 + 9 * 1024);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Still 3, although 6 KB more arrived.
		assertEquals("3", tv.getText().toString());
	}

	@Test
	public void weChatGuardRestartsWeChatWhenNotRunningAndTellsSo() throws Exception {
		prefs.edit().putBoolean("bWeChat", true).commit();
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		FakeTraffic.install("com.tencent.mm", "微信", 10077, true);
		// A launcher activity with a MAIN/LAUNCHER filter lets a launch intent for the package
		// resolve.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		setTopTask("com.example.other", "com.example.other.Main");

		ServiceController<FloatingWindowService> sc = Robolectric.buildService(FloatingWindowService.class).create();
		FloatingWindowService service = sc.get();
		// The guard's timer first checks after 5 s: the service's end stops it, and its check runs here.
		sc.destroy();
		// The timer field is reached by reflection to prove it was cancelled, since
		// java.util.Timer throws IllegalStateException when scheduling on a cancelled timer.
		Field timer = FloatingWindowService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(service)).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the timer outlives the service");
		} catch (IllegalStateException stopped) {
		}
		// The guarded package is installed but not on top, so the task starts its launcher
		// activity.
		service.new WeChatGuardTask().run();
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("微信已重启", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());

		setTopTask("com.tencent.mm", launcher.getClassName());
		service.new WeChatGuardTask().run();
		// No restart is queued once the guarded app's activity is on top.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
