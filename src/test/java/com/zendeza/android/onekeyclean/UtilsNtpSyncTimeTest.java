/*
 * Checks the clock sync at boot. With bAutoTimeSync set, the boot receiver is expected to read a
 * date over HTTP and set the clock with one root "date" script. A local web server set as the HTTP
 * proxy answers the request, and the test expects the resulting time to be 90000 seconds past now.
 * tearDown closes the server and clears the proxy properties, so later tests in the same JVM
 * connect directly.
 */
package com.zendeza.android.onekeyclean;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zendeza.android.testing.RootShell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsNtpSyncTimeTest {

	private WebServer web;

	@After
	public void tearDown() throws Exception {
		web.close();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void bootSetsTheClockFromTheWebDate() throws Exception {
		RootShell.reset();
		web = new WebServer(0, 90000);
		web.start();
		// The proxy system properties send the receiver's HTTP request to the local server instead
		// of the network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("TaskManager", Context.MODE_PRIVATE).edit().putBoolean("bAutoTimeSync", true).commit();

		// onReceive is called directly rather than through a broadcast, so the clock sync runs on
		// its own thread and the test must poll for its script.
		new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<String> scripts = RootShell.scripts();
		// su writes the script as it ends, so an empty or unfinished one is read again
		for (int i = 0; i < 200 && (scripts.isEmpty() || !scripts.get(0).endsWith("\n")); i++) {
			Thread.sleep(50);
			scripts = RootShell.scripts();
		}
		assertEquals(1, scripts.size());
		// Removing "date " leaves the epoch seconds. The check allows two seconds of drift for the
		// request and the polling.
		long seconds = Long.parseLong(scripts.get(0).replace("date ", "").trim());
		assertEquals(System.currentTimeMillis() / 1000 + 90000, seconds, 2);
	}
}
