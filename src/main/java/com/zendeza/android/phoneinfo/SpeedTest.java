package com.zendeza.android.phoneinfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A download speed test: fetches the file in the background, moves the activity's progress bar
 * as the bytes come in, and hands it the average speed in kB/s at the end, also when the download
 * breaks off (the speed of what came, 0 when nothing did), so that its buttons come back.
 */
public class SpeedTest extends Thread {

	private PhoneInfoActivity activity;
	private String url;
	private int expectedSizeInBytes;

	public SpeedTest(PhoneInfoActivity activity, String url, int expectedSizeInBytes) {
		this.activity = activity;
		this.url = url;
		this.expectedSizeInBytes = expectedSizeInBytes;
	}

	@Override
	public void run() {
		long bytes = 0;
		long start = System.currentTimeMillis();
		try {
			InputStream in = new URL(url).openConnection().getInputStream();
			byte[] buf = new byte[8192];
			int read;
			while ((read = in.read(buf)) != -1) {
				bytes += read;
				final int progress = (int) (bytes * 100 / expectedSizeInBytes);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.setProgressBar(progress);
					}
				});
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bytes per ms are kB per s.
		final String speed = String.valueOf(bytes / Math.max(System.currentTimeMillis() - start, 1));
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showSpeed(speed);
			}
		});
	}
}
