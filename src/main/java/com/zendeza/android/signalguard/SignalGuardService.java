package com.zendeza.android.signalguard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Signal guard. Its feature lies outside this code: Utils.checkStartService starts it when
 * bSignalGuard is on.
 */
public class SignalGuardService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startSignalGuardService(Context context) {
		context.startService(new Intent(context, SignalGuardService.class));
	}
}
