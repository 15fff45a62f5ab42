/*
 * Drives the Onekeyclean activity under Robolectric. The tests cover the views and memory toast at
 * start-up, cleaning from the button or the dial, cache removal with and without root, menu-key
 * and back handling, and the restoring of saved lists. setUp fakes 400 M of free memory and
 * installs and runs a fixed set of packages through Apps, so every test starts from the same
 * running list. Utils' static lists and RootShell live across tests, so they are reset before each
 * one.
 */
package com.zendeza.android.onekeyclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.phoneinfo.PhoneInfoActivity;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.slidingmenu.SlidingMenu;
import com.zendeza.android.taskmanager.TaskManager;
import com.zendeza.android.testing.RootShell;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnekeycleanTest {

	private SharedPreferences settings;

	@Before
	public void setUp() {
		RootShell.reset();
		// unkill_list is static and outlives a single test, so entries added by an earlier test
		// would otherwise protect packages here.
		Utils.unkill_list.clear();
		settings = Apps.context().getSharedPreferences("TaskManager", Context.MODE_PRIVATE);
		// The memory toast reports this as 剩余内存：400M, and the percentage gain after a clean is
		// measured against it.
		Apps.availMem(400);
		Apps.install("com.example.game", false);
		Apps.install("com.example.sys", true);
		Apps.install("com.example.kept", false);
		// the game first: ShadowActivityManager keeps only the last package stopped
		Apps.run("com.example.game", "com.example.sys", "com.example.kept", "com.example.gone",
				Apps.context().getPackageName());
	}

	private Onekeyclean start() {
		// setup runs the whole create-start-resume sequence. The idle then lets the delayed memory
		// toast and other posted start-up work run before a test acts.
		Onekeyclean a = Robolectric.buildActivity(Onekeyclean.class).setup().get();
		idle(1000);
		return a;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Onekeyclean a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsDialMenusBannerAndMemory() {
		Onekeyclean a = Robolectric.buildActivity(Onekeyclean.class).setup().get();
		assertNotNull(a.findViewById(R.id.CircularSeekBar));
		assertNotNull(a.findViewById(R.id.menuSoftManager)); // left menu
		assertNotNull(a.findViewById(R.id.settings_list)); // right menu
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.holder)).getChildCount());
		assertEquals(View.GONE, a.findViewById(R.id.button_menu).getVisibility());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		idle(1000);
		// Total memory is rounded up to whole megabytes with (value + 1023) / 1024. For example,
		// 2048001 gives 2049024 / 1024 = 2001.
		assertEquals("系统总内存：" + ((Utils.getTotalMemory() + 1023) / 1024) + "M\n剩余内存：400M",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cleanStopsOtherUserAppsNotKeptAndShowsGain() throws Exception {
		Utils.unkill_list.add("com.example.kept");
		Onekeyclean a = start();
		// Only the last package stopped is visible through the shadow, so this checks that the
		// game was stopped. The system package and the kept one are the ones the clean must leave
		// alone.
		a.findViewById(R.id.accelerateBtn).performClick();
		assertEquals("com.example.game", shadowOf(Apps.am()).getBackgroundPackage());
		// Raising free memory from 400 to 480 before the measurement makes the reported gain 80.
		Apps.availMem(480);
		idle(1000);
		assertEquals("80", text(a, R.id.cleanMemoryValue));
		assertEquals("5", text(a, R.id.acceleratePercent)); // 80 * 25 / 400
		// With neither root setting on, the clean must not touch the root shell.
		assertTrue(RootShell.scripts().isEmpty());
	}

	@Test
	public void cleanCacheRemovesCachesInOneRootScript() throws Exception {
		settings.edit().putBoolean("bCleanCache", true).commit();
		Onekeyclean a = start();
		a.findViewById(R.id.accelerateBtn).performClick();
		// The toast is shown only after the background removal finishes, so the test polls until
		// it appears instead of idling a fixed time.
		Apps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("软件缓存清理完毕！");
			}
		});
		List<String> scripts = RootShell.scripts();
		assertEquals(2, scripts.size()); // the root probe, then the removal
		assertEquals("", scripts.get(0).trim());
		// The game's cache is removed by one rm line inside the second script, not by a script of
		// its own.
		assertTrue(scripts.get(1).contains("rm -r /data/data/com.example.game/cache/* \n"));
	}

	@Test
	public void cleanCacheWithoutRootRemovesNothing() throws Exception {
		settings.edit().putBoolean("bCleanCache", true).commit();
		RootShell.refuse();
		Onekeyclean a = start();
		a.findViewById(R.id.accelerateBtn).performClick();
		// With root refused there is no toast to wait for. So the test waits until the AsyncTask
		// pool has completed every task it was given, then checks that the success toast never
		// came.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Apps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getCompletedTaskCount() == pool.getTaskCount();
			}
		});
		assertFalse(ShadowToast.showedToast("软件缓存清理完毕！"));
	}

	@Test
	public void dialTouchWithCleanServiceForceStopsThroughRoot() throws Exception {
		settings.edit().putBoolean("bCleanService", true).commit();
		Apps.install("com.example.svc", false);
		Utils.unkill_list.add("com.example.kept");
		RunningServiceInfo svc = new RunningServiceInfo();
		// A service process named "package:suffix" is expected to be traced back to its package,
		// here com.example.svc. The system package's service must be left running.
		svc.process = "com.example.svc:remote";
		RunningServiceInfo sys = new RunningServiceInfo();
		sys.process = "com.example.sys";
		shadowOf(Apps.am()).setServices(Arrays.asList(svc, sys));
		Onekeyclean a = start();
		long now = SystemClock.uptimeMillis();
		// A press at (200, 120) on the dial starts a clean just as the accelerate button does.
		a.findViewById(R.id.CircularSeekBar).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 120, 0));
		Apps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "com.example.game".equals(shadowOf(Apps.am()).getBackgroundPackage());
			}
		});
		// Both force-stops go through a single root script, service packages first, each line
		// ending in " \n", with a blank line at the end.
		assertEquals(Collections.singletonList(
				"am force-stop com.example.svc \nam force-stop com.example.game \n\n"), RootShell.scripts());
	}

	private static void key(Onekeyclean a, int code) {
		// Sends both halves of a key press through the activity's dispatch, so the screen sees a
		// complete press whichever half it acts on.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A finger down and up on the middle of v, sent to the whole window as the screen does. */
	public static void tap(Activity a, View v) {
		// The tap lands on the view's centre in window coordinates: its location plus half its
		// size. A 100x40 view at (20, 300) is hit at (70, 320). The touch goes through the decor
		// view, so the sliding menu and the other parents get to intercept it, unlike with
		// performClick.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = a.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Ten milliseconds lets the click handlers the touch posted run.
		idle(10);
	}

	private static String next(Onekeyclean a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuKeyButtonsAndBack() {
		Onekeyclean a = start();
		View buttons = a.findViewById(R.id.button_menu);
		SlidingMenu menu = a.getSlidingMenu();
		key(a, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		idle(100); // laid out: the empty banner takes no room from the buttons
		View detail = a.findViewById(R.id.processDetailBtn);
		assertTrue(detail.getHeight() > 0);
		tap(a, detail);
		assertEquals(TaskManager.class.getName(), next(a));
		assertEquals(View.GONE, buttons.getVisibility());
		a.findViewById(R.id.btnPhoneInfo).performClick();
		assertEquals(PhoneInfoActivity.class.getName(), next(a));

		// Each left-side button must open the primary menu alone; back closes it before the next
		// button is tried.
		int[] left = { R.id.btnBasicFeatures, R.id.btnMoreFeatures };
		for (int id : left) {
			a.findViewById(id).performClick();
			assertTrue(menu.isMenuShowing() && !menu.isSecondaryMenuShowing());
			assertEquals(View.VISIBLE, a.findViewById(R.id.main_left_fragment).getVisibility());
			key(a, KeyEvent.KEYCODE_BACK);
			assertFalse(menu.isMenuShowing());
		}
		a.findViewById(R.id.btnSystemSettings).performClick();
		assertTrue(menu.isSecondaryMenuShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_right_fragment).getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isMenuShowing());

		// btnMore opens the secondary menu, and the menu key then shows the buttons over it. This
		// stacks three layers for back to peel off one at a time.
		a.findViewById(R.id.btnMore).performClick();
		key(a, KeyEvent.KEYCODE_MENU);
		key(a, KeyEvent.KEYCODE_BACK); // the buttons first
		assertEquals(View.GONE, buttons.getVisibility());
		assertTrue(menu.isSecondaryMenuShowing());
		key(a, KeyEvent.KEYCODE_BACK); // then the menu
		assertFalse(menu.isMenuShowing() || a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK); // then the screen
		assertTrue(a.isFinishing());
	}

	@Test
	public void startRestoresSavedLists() {
		// The unkill list is stored as a count plus one indexed key per entry, while the other two
		// lists are string sets.
		settings.edit().putInt("numOfUnkillList", 2).putString("unkill_list.0", "com.example.a")
				.putString("unkill_list.1", "com.example.b")
				.putStringSet("no_auto_start_list", new HashSet<String>(Arrays.asList("com.example.c")))
				.putStringSet("app_lock_list", new HashSet<String>(Arrays.asList("com.example.d")))
				.commit();
		start();
		assertEquals(new HashSet<String>(Arrays.asList("com.example.a", "com.example.b")), Utils.unkill_list);
		assertEquals(Collections.singleton("com.example.c"), Utils.noautostart_list);
		assertEquals(Collections.singleton("com.example.d"), Utils.app_lock_list);
	}
}
