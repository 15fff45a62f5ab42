package com.zendeza.android.batterysaver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Battery widget. Its feature lies outside this code: Utils.checkStartService starts it when
 * BatteryWidgetService is on.
 */
public class BatteryWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
