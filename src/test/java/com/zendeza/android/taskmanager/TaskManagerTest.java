/*
 * Checks the task list screen end to end. It seeds the static keep-alive list and the fake
 * installed and running packages, then opens the activity and reads each row's label and state. It
 * then taps rows and checks that each tap toggles that package in the list and flips the row's
 * state text.
 */
package com.zendeza.android.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.android.onekeyclean.Apps;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	/**
	 * Reads a laid-out child, so position counts visible children from the top, not adapter
	 * entries.
	 */
	private static String row(ListView lv, int position, int id) {
		return ((TextView) lv.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void rowsForOtherUserAppsAndTapSwitchesKeepAlive() {
		// The list is static and outlives each test, so it is emptied first.
		Utils.unkill_list.clear();
		Utils.unkill_list.add("com.example.kept");
		Apps.install("com.example.game", false);
		Apps.install("com.example.sys", true);
		Apps.install("com.example.kept", false);
		Apps.run("com.example.game", "com.example.sys", "com.example.kept", "com.example.gone");
		TaskManager a = Robolectric.buildActivity(TaskManager.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.task_list);
		// Of the four running packages only two get rows: the one installed with true and the one
		// never installed are left out.
		assertEquals(2, lv.getCount());
		assertEquals("com.example.game", row(lv, 0, R.id.task_label));
		assertEquals("一键清理时结束", row(lv, 0, R.id.task_state));
		assertEquals("保持运行", row(lv, 1, R.id.task_state));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(Utils.unkill_list.contains("com.example.game"));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertFalse(Utils.unkill_list.contains("com.example.kept"));
		// The rows are read again only after pending main-looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保持运行", row(lv, 0, R.id.task_state));
		assertEquals("一键清理时结束", row(lv, 1, R.id.task_state));
	}
}
