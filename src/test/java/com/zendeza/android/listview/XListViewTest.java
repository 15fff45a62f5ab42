/*
 * Tests XListView's pull-to-refresh header and its load-more footer. An XListView with two rows
 * and a listener is built that records each callback, along with the id 7 given at registration,
 * in calls. Gestures are sent as real touch events, and the main looper is advanced so the
 * header's animations settle.
 */
package com.zendeza.android.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * Each callback appends "refresh <id>" or "more <id>", so order and count can be compared as
	 * one string.
	 */
	private final List<String> calls = new ArrayList<String>();

	private XListView list() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView lv = new XListView(activity, null);
		lv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh(int id) {
				calls.add("refresh " + id);
			}

			public void onLoadMore(int id) {
				calls.add("more " + id);
			}
		}, 7);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		activity.setContentView(lv);
		shadowOf(Looper.getMainLooper()).idle();
		return lv;
	}

	/**
	 * Touches down at y=20, moves dy further in ten equal steps, then lifts and lets 100 ms of
	 * looper time pass.
	 */
	private static void pull(XListView lv, float dy) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		for (int s = 1; s <= 10; s++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, 10, 20 + dy * s / 10, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 20 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void refreshesOnlyWhenPulledPastTheHeader() {
		XListView lv = list();
		// The header is 60 dp, in pixels: at density 1.0 that is 60.
		int header = (int) (60 * lv.getResources().getDisplayMetrics().density);
		pull(lv, header); // shows less than the header's height
		assertEquals(0, calls.size());
		// Three header heights is far enough to trigger a refresh.
		pull(lv, 3 * header);
		assertEquals("[refresh 7]", calls.toString());
		assertEquals(0, lv.getChildAt(0).getHeight()); // the header is hidden again
	}

	@Test
	public void footerIsThereOnlyWhileLoadIsEnabledAndLoadsWhenTapped() {
		XListView lv = list();
		assertEquals(0, lv.getFooterViewsCount());
		// Enabling twice still adds only one footer.
		lv.setPullLoadEnable(true);
		lv.setPullLoadEnable(true);
		assertEquals(1, lv.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// The footer is the last child. Tapping it loads more without any drag.
		lv.getChildAt(lv.getChildCount() - 1).performClick();
		assertEquals("[more 7]", calls.toString());
		lv.setPullLoadEnable(false);
		assertEquals(0, lv.getFooterViewsCount());
	}
}
