/*
 * Tests the per-app traffic graph screen. Stored daily records plus live counters give seven daily
 * rows in K and a weekly total, and a toast warns while recording is off. The test also checks
 * that the list lays out and that the graph view draws without throwing.
 */
package com.zendeza.android.trafficwindow;

import static org.junit.Assert.*;

import android.content.*;
import android.graphics.*;
import android.view.*;
import android.widget.ListView;

import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.trafficrecord.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTraffic.class)
public class TrafficGraphActivityTest {

	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Shared with the firewall test; the label is always "Chat".
	 */
	static TrafficGraphActivity open(int uid, String pkg) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrafficGraphActivity.class);
		i.putExtra("uid", uid).putExtra("packname", pkg).putExtra("label", "Chat");
		return Robolectric.buildActivity(TrafficGraphActivity.class, i).setup().get();
	}

	/** Row i of the daily list as "date send received total". */
	private static String row(TrafficGraphActivity activity, int i) {
		ListView lv = (ListView) activity.findViewById(R.id.listview);
		View v = lv.getAdapter().getView(i, null, lv);
		String s = "";
		for (int id : new int[] { R.id.riqi, R.id.dailysend, R.id.dailyrec, R.id.dailytotal }) {
			s += " " + AppTrafficActivityTest.text(v, id);
		}
		return s.trim();
	}

	@Test
	public void listsAndDrawsLastSevenDaysInKWithWeeklyTotalAndWarnsWhenRecordingIsOff() {
		FakeTraffic.clear();
		long now = System.currentTimeMillis();
		String pkg = "com.example.chat";
		TrafficRecordDAO dao = new TrafficRecordDAO(RuntimeEnvironment.getApplication());
		// Older than ten days: deleted, or it would be the baseline of day -3.
		dao.add(new TrafficRecord(10050, pkg, now - 12 * DAY, 1, 1));
		dao.add(new TrafficRecord(10050, pkg, now - 3 * DAY, 5000, 3000));
		dao.add(new TrafficRecord(10050, pkg, now - 2 * DAY, 5000 + 20480, 3000 + 10240));
		// Today's counters add 40960 received bytes, and nothing sent, to the day -2 record.
		FakeTraffic.set(10050, 5000 + 20480 + 40960, 3000 + 10240);
		TrafficGraphActivity activity = open(10050, pkg);

		assertEquals("请先在系统设置中开启流量记录图表功能，谢谢！", ShadowToast.getTextOfLatestToast());
		// Seven days, today first, then the weekly total as the last row.
		assertEquals(8, ((ListView) activity.findViewById(R.id.listview)).getCount());
		Calendar cal = Calendar.getInstance();
		String today = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + " (";
		// Columns are sent, received and total: today has 40960 received bytes, shown as 40K.
		assertTrue(row(activity, 0).startsWith(today) && row(activity, 0).endsWith(" 0K 40K 40K"));
		assertTrue(row(activity, 1).endsWith(" 0K 0K 0K"));
		// Day -2 minus day -3: 10240 sent and 20480 received, shown as 10K and 20K, 30K in all.
		assertTrue(row(activity, 2).endsWith(" 10K 20K 30K"));
		// Day -3 has no baseline once the older record is gone, so it reads zero.
		assertTrue(row(activity, 3).endsWith(" 0K 0K 0K"));
		// Week: 10K sent, and 20K + 40K received.
		assertEquals("★周统计★ 10K 60K 70K", row(activity, 7));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertTrue(list.getHeight() > 0 && list.getChildCount() > 0); // laid out under an empty banner

		View graph = ((ViewGroup) activity.findViewById(R.id.llGraph)).getChildAt(0);
		assertTrue(graph instanceof MyGraphicView);
		graph.layout(0, 0, 480, 400);
		// Passes if the view lays out and draws to a bitmap without throwing.
		graph.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
	}
}
