package com.zendeza.android.trafficwindow;

import static com.zendeza.android.trafficwindow.AppTrafficActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.testing.RootShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTraffic.class)
public class FirewallTest {

	private Application app = RuntimeEnvironment.getApplication();

	/**
	 * Scripts run off the test thread; this waits up to about ten seconds and returns quietly on
	 * timeout, leaving the asserts after it to fail.
	 */
	private static void waitForScripts(int n) throws Exception {
		for (int i = 0; i < 100 && RootShell.scripts().size() < n; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void menuBlocksMobileThenWifiSavesAppliesRulesAndListMarksTheApp() throws Exception {
		RootShell.reset();
		app.getSharedPreferences("TaskManager", 0).edit().putBoolean("bAppFirewall", true).commit();
		FakeTraffic.install("com.example.chat", "Chat", 10050, true);
		TrafficGraphActivity activity = TrafficGraphActivityTest.open(10050, "com.example.chat");
		activity.findViewById(R.id.right_top_imagebutton).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("禁止2G/3G联网", text(menu, R.id.tvMenu1));
		assertEquals("禁止WIFI联网", text(menu, R.id.tvMenu2));
		menu.findViewById(R.id.llMenu1).performClick();
		assertEquals("已禁用Chat2G/3G上网！", ShadowToast.getTextOfLatestToast());
		waitForScripts(1);
		activity.findViewById(R.id.right_top_imagebutton).performClick();
		// The view taken earlier is read again, showing that the reopened menu now offers to
		// re-enable mobile data.
		assertEquals("启用2G/3G联网", text(menu, R.id.tvMenu1));
		menu.findViewById(R.id.llMenu2).performClick();
		waitForScripts(2);
		assertEquals(2, RootShell.scripts().size());
		String script = RootShell.scripts().get(1);
		// Each chain is flushed before its reject rule is added, so the second script rewrites the
		// whole rule set rather than adding to it.
		int flush3g = script.indexOf("iptables -F rapidhelper-3g");
		assertTrue(flush3g >= 0 && flush3g < script.indexOf("iptables -A rapidhelper-3g -m owner --uid-owner 10050 -j REJECT"));
		assertTrue(script.indexOf("iptables -F rapidhelper-wifi") < script.indexOf("iptables -A rapidhelper-wifi -m owner --uid-owner 10050 -j REJECT"));
		assertTrue(script.contains("iptables -A OUTPUT -o rmnet+ -j rapidhelper-3g"));
		assertTrue(script.contains("iptables -A OUTPUT -o wlan+ -j rapidhelper-wifi"));
		// The first script, run when only mobile data was blocked, held no Wi-Fi owner rule.
		assertFalse(RootShell.scripts().get(0).contains("rapidhelper-wifi -m owner"));
		assertTrue(Api.isUidInTable(app, 10050) && Api.isUidInWifiTable(app, 10050));

		TrafficAdapter list = new TrafficAdapter(app, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getView(0, null, new ListView(app));
		assertEquals("Chat", text(row, R.id.list_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvWallEnable).getVisibility());
		assertEquals("已禁止2g/3g/wifi联网", text(row, R.id.tvWallEnable));
	}
}
