package com.zendeza.android.trafficwindow;
// SKELETON: to be replaced by the real class.
public class TrafficAlarmReceiver extends android.content.BroadcastReceiver {
	@Override public void onReceive(android.content.Context c, android.content.Intent i) {}
}
