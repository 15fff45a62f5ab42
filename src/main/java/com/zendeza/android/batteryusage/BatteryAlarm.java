package com.zendeza.android.batteryusage;
// SKELETON: to be replaced by the real class.
public class BatteryAlarm extends android.content.BroadcastReceiver {
	@Override public void onReceive(android.content.Context c, android.content.Intent i) {}
}
