/*
 * Tests NtpSyncActivity against local servers: an NtpServer, a WebServer reached as the HTTP
 * proxy, and a bound UDP socket that never replies. Each test stores the NTP host and port and the
 * proxy properties through open() before the screen starts. The test then waits for the result
 * toast. It checks the shown offset and clock, then taps sync and checks the date script recorded
 * by RootShell. tearDown destroys the screen and clears the proxy properties, because they are
 * JVM-wide.
 */
package com.zendeza.android.ntpsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.testing.RootShell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.NtpServer;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class NtpSyncActivityTest {

	/**
	 * 90000 s is 25 hours, so the corrected clock is one hour and one day ahead.
	 */
	private static final long DAY_AND_HOUR = 90000;

	private NtpServer ntp;
	private WebServer web;
	/**
	 * A bound UDP socket that never answers, so an NTP query sent to its port gets no reply.
	 */
	private DatagramSocket silentNtp;
	private ActivityController<NtpSyncActivity> controller;

	@Before
	public void setUp() throws Exception {
		RootShell.reset();
		silentNtp = new DatagramSocket(0);
	}

	@After
	public void tearDown() throws Exception {
		// Each test calls open(), so controller is always set here.
		controller.destroy();
		silentNtp.close();
		if (ntp != null) {
			ntp.close();
		}
		if (web != null) {
			web.close();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Points the app at the NTP port and at the HTTP proxy port, then opens the screen. */
	private NtpSyncActivity open(int ntpPort, int proxyPort) {
		// The activity reads the NTP server and port from these preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("TaskManager", Context.MODE_PRIVATE).edit()
				.putString("ntpServer", "127.0.0.1").putInt("ntpPort", ntpPort).commit();
		// Web time is fetched over HTTP, so these system properties send it to the local port, or
		// to a closed one so that it fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		controller = Robolectric.buildActivity(NtpSyncActivity.class).setup();
		return controller.get();
	}

	/** Waits for the toast, then for a clock tick after it. */
	private static void waitForToast(String text) throws InterruptedException {
		// Waits up to 200 × 50 ms, about 10 s, for the toast.
		for (int i = 0; i < 200 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text, ShadowToast.showedToast(text));
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Binds a free port and closes it at once, so connections to it are very likely refused.
	 */
	private static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	private static String text(NtpSyncActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ntpTimeCorrectsTheClockAndSyncSetsItThroughSu() throws Exception {
		ntp = new NtpServer(0, DAY_AND_HOUR);
		ntp.start();
		NtpSyncActivity a = open(ntp.getPort(), closedPort());
		waitForToast("获取NTP时间成功！");
		// The shown offset is the negative of the server's lead: a server 90000 s ahead shows
		// -90000.
		assertEquals(-DAY_AND_HOUR, Double.parseDouble(text(a, R.id.offset)), 0.5);
		// The corrected hour is one past the system hour: 23 becomes 0.
		assertEquals((Integer.parseInt(text(a, R.id.s_hour)) + 1) % 24, Integer.parseInt(text(a, R.id.a_hour)));
		Date corrected = new Date(System.currentTimeMillis() + DAY_AND_HOUR * 1000);
		assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(corrected), text(a, R.id.date));

		a.findViewById(R.id.btnTimeSync).performClick();
		// the tap returns at once, while su may still wait for the user
		assertEquals("获取NTP时间成功！", ShadowToast.getTextOfLatestToast());
		waitForToast("同步时钟成功！");
		List<String> scripts = RootShell.scripts();
		assertEquals(1, scripts.size());
		// The script is "date <seconds>", and it must match the corrected time within 2 s.
		long seconds = Long.parseLong(scripts.get(0).replace("date ", "").trim());
		assertEquals(corrected.getTime() / 1000, seconds, 2);
		// A successful sync vibrates for 300 ms.
		assertEquals(300, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		RootShell.refuse();
		a.findViewById(R.id.btnTimeSync).performClick();
		// With root refused, the screen shows its ask-for-root toast.
		waitForToast("请ROOT后再设置时间，谢谢！");
	}

	@Test
	public void webDateIsTakenWhenNtpDoesNotAnswer() throws Exception {
		// The web server reports a time 7200 s behind, so the offset comes out near +7200.
		web = new WebServer(0, -7200);
		web.start();
		NtpSyncActivity a = open(silentNtp.getLocalPort(), web.getPort());
		waitForToast("获取WEB时间成功！");
		// The silent NTP port must not yield an NTP success first.
		assertFalse(ShadowToast.showedToast("获取NTP时间成功！"));
		// the Date header drops the milliseconds
		assertEquals(7200.5, Double.parseDouble(text(a, R.id.offset)), 1.0);
	}

	@Test
	public void syncWithoutNetworkTimeSetsNothing() throws Exception {
		NtpSyncActivity a = open(silentNtp.getLocalPort(), closedPort());
		// Leaves time for both failed attempts to end before the tap.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnTimeSync).performClick();
		assertEquals("不好意思，网络时间获取失败！", ShadowToast.getTextOfLatestToast());
		// Without any network time, the tap shows a toast and runs no date script.
		assertTrue(RootShell.scripts().isEmpty());
	}
}
