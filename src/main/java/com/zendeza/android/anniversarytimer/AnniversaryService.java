package com.zendeza.android.anniversarytimer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Anniversary reminders' service. Its feature lies outside this code: Utils.checkStartService
 * starts it when AnniversaryService is on.
 */
public class AnniversaryService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
