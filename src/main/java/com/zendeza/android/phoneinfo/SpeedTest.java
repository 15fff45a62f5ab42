package com.zendeza.android.phoneinfo;
// SKELETON: to be replaced by the real class.
public class SpeedTest extends Thread {
	public SpeedTest(PhoneInfoActivity a, String url, int expectedSizeInBytes) {}
}
