package com.zendeza.android.applock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * App lock. Its feature lies outside this code: Utils.checkStartService starts it when bAppLock is
 * on.
 */
public class AppLockService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startAppLockService(Context context) {
		context.startService(new Intent(context, AppLockService.class));
	}
}
