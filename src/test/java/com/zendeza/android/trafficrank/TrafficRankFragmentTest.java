/*
 * Opens the traffic rank screen from the main screen's left menu and waits for its list to load.
 * It checks that only apps holding the internet permission are ranked, by received plus sent
 * bytes, largest first. A tap on a row then starts the graph screen with that row's uid, package
 * and label.
 */
package com.zendeza.android.trafficrank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.zendeza.android.onekeyclean.Onekeyclean;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.trafficwindow.FakeTraffic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTraffic.class)
public class TrafficRankFragmentTest {

	@Test
	public void leftMenuOpensRankOfNetworkAppsByTrafficAndTapOpensGraph() throws Exception {
		FakeTraffic.clear();
		FakeTraffic.install("com.example.alpha", "Alpha", 10001, true);
		FakeTraffic.install("com.example.beta", "Beta", 10002, true);
		// Calc has the most traffic but requests no internet permission, so it gets no row.
		FakeTraffic.install("com.example.calc", "Calc", 10003, false);
		FakeTraffic.install("com.example.gamma", "Gamma", 10004, true);
		FakeTraffic.set(10001, 1000, 20);
		FakeTraffic.set(10002, 3 * 1024 * 1024, 1024 * 1024);
		FakeTraffic.set(10003, 9 * 1024 * 1024, 0);
		FakeTraffic.set(10004, 20 * 1024, 4 * 1024);
		Onekeyclean main = Robolectric.buildActivity(Onekeyclean.class).setup().get();
		main.findViewById(R.id.menuTrafficRank).performClick(); // left menu
		// The menu tap only queues the intent, and the rank activity is built from it.
		TrafficRankActivity activity = Robolectric.buildActivity(TrafficRankActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("流量排行", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		ListView lv = (ListView) activity.findViewById(R.id.listbody);
		View loading = activity.findViewById(R.id.imgLoading);
		// The list is filled off the main thread, so this polls up to 100 times, 50 ms apart,
		// idling the main looper so the posted result lands.
		for (int i = 0; i < 100 && lv.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, loading.getVisibility());
		String rows = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			rows += ((TextView) v.findViewById(R.id.list_name)).getText() + " " + ((TextView) v.findViewById(R.id.tvTraffic)).getText() + ",";
		}
		// Totals: 3 MB + 1 MB gives 4MB, 20 KB + 4 KB gives 24KB, and 1000 + 20 gives 1020B.
		assertEquals("Beta 4MB,Gamma 24KB,Alpha 1020B,", rows);

		// Position 1 is the second row, Gamma.
		lv.performItemClick(null, 1, 1);
		Intent graph = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zendeza.android.trafficwindow.TrafficGraphActivity", graph.getComponent().getClassName());
		assertEquals(10004, graph.getIntExtra("uid", 0));
		assertEquals("com.example.gamma", graph.getStringExtra("packname"));
		assertEquals("Gamma", graph.getStringExtra("label"));
	}
}
