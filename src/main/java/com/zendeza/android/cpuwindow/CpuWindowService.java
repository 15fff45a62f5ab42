package com.zendeza.android.cpuwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Floating CPU window. Its feature lies outside this code: Utils.checkStartService starts it when
 * bCpuWindow is on, and the shortcut panel's quit button stops and restarts it.
 */
public class CpuWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startFloatingWindowService(Context context) {
		context.startService(new Intent(context, CpuWindowService.class));
	}

	public static void stopFloatingWindowService(Context context) {
		context.stopService(new Intent(context, CpuWindowService.class));
	}
}
