package com.zendeza.android.callinfowindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Floating call-information window. Its feature lies outside this code: Utils.checkStartService
 * starts it when bCallInfoWindow is on.
 */
public class CallInfoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startFloatingWindowService(Context context) {
		context.startService(new Intent(context, CallInfoService.class));
	}
}
