package com.zendeza.android.financialcalc;
// SKELETON: to be replaced by the real class.
public class AlarmStart extends android.content.BroadcastReceiver {
	@Override public void onReceive(android.content.Context c, android.content.Intent i) {}
}
