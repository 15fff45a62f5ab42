package com.zendeza.android.onekeyclean;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Automatic clean. Its feature lies outside this code: Utils.checkStartService starts it when
 * bAutoClean is on.
 */
public class AutoCleanService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
