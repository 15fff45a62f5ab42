/*
 * Exercises the per-app speed screen. Running apps with the internet permission are ranked by the
 * bytes they moved in the last one-second tick, and traffic no app accounts for becomes a system
 * row. Pulling up swaps in every such installed app sorted by label, and refreshing swaps the
 * running list back. The ticking stops both for a replaced adapter and for a destroyed screen.
 */
package com.zendeza.android.trafficwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.zendeza.android.rapidhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTraffic.class)
public class AppTrafficActivityTest {

	private ListView lv;

	/**
	 * The constructor's int is the pid, so the uid is set separately.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String pkg, int uid) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, uid, new String[] { pkg });
		p.uid = uid;
		return p;
	}

	/** The rows as "name up down". */
	private List<String> rows() {
		Adapter a = lv.getAdapter();
		// The list carries a header, so rows are read from the wrapped adapter to keep indices on
		// the app rows.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			rows.add(text(v, R.id.list_name) + " " + text(v, R.id.tvUp) + " " + text(v, R.id.tvDown));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRunningAppsBySpeedPullsAllAppsByNameAndOpensGraphAndMain() {
		FakeTraffic.clear();
		FakeTraffic.install("com.example.alpha", "Alpha", 10001, true);
		FakeTraffic.install("com.example.beta", "Beta", 10002, true);
		FakeTraffic.install("com.example.calc", "Calc", 10003, false);
		FakeTraffic.install("com.example.zeta", "Able", 10004, true);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				process("com.example.alpha", 10001), process("com.example.beta", 10002), process("com.example.calc", 10003)));
		FakeTraffic.set(10001, 1000, 1000);
		FakeTraffic.set(10002, 1000, 1000);
		FakeTraffic.set(10004, 1000, 1000);
		ShadowTrafficStats.setTotalRxBytes(100000);
		ShadowTrafficStats.setTotalTxBytes(100000);
		ActivityController<AppTrafficActivity> controller = Robolectric.buildActivity(AppTrafficActivity.class).setup();
		AppTrafficActivity activity = controller.get();
		lv = (ListView) activity.findViewById(R.id.xlistbody);
		// The first pass takes the counters as the baseline for the next tick.
		shadowOf(Looper.getMainLooper()).idle();

		FakeTraffic.set(10002, 1000 + 20480, 1000);
		FakeTraffic.set(10001, 1000, 1000 + 1024);
		// Beta's 20480 plus 4096 bytes that no app accounts for; those 4096 (4 K) become the
		// system row.
		ShadowTrafficStats.setTotalRxBytes(100000 + 20480 + 4096);
		ShadowTrafficStats.setTotalTxBytes(100000 + 1024);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Rows read "name up down" in KB per second, sorted by speed: 20, then 4, then Alpha's 1
		// up. Calc is running but has no internet permission.
		assertEquals(Arrays.asList("Beta 0 20", "Android System 0 4", "Alpha 1 0"), rows());

		// The list's header takes position 0.
		lv.performItemClick(null, 1, 1);
		Intent graph = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrafficGraphActivity.class.getName(), graph.getComponent().getClassName());
		assertEquals(10002, graph.getIntExtra("uid", 0));
		assertEquals("com.example.beta", graph.getStringExtra("packname"));

		// Kept so the test can check that it stops updating once replaced.
		TrafficAdapter running = (TrafficAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		activity.onLoadMore(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Able sorts first although its package is zeta, so sorting is by label. It appears
		// although it is not running.
		assertEquals(Arrays.asList("Able 0 0", "Alpha 0 0", "Beta 0 0"), rows());
		FakeTraffic.set(10002, 1000 + 40960, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Had the replaced adapter ticked, Beta's further 20480 received bytes would show here as
		// 20.
		assertEquals("0", text(running.getView(0, null, lv), R.id.tvDown)); // the replaced list ticks no more
		activity.onRefresh(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, rows().size());
		assertTrue(rows().contains("Android System 0 0"));

		activity.findViewById(R.id.btnBackFirst).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("com.zendeza.android.onekeyclean.Onekeyclean", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.destroy(); // nor does the list of a closed screen
		FakeTraffic.set(10002, 1000 + 61440, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After destroy, the 20480 more bytes must not show up as a 20 in any row.
		assertFalse(rows().contains("Beta 0 20"));
	}
}
