package com.zendeza.android.trafficwindow;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.trafficrecord.TrafficRecord;
import com.zendeza.android.trafficrecord.TrafficRecordDAO;

import java.util.HashSet;

/**
 * The daily traffic record: when the alarm set by Utils.setTrafficRecord goes off, it stores the
 * byte counters of every app with network access and one device-wide row for uid 1000, then sets
 * the next alarm.
 */
public class TrafficAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!context.getSharedPreferences("TaskManager", Context.MODE_PRIVATE).getBoolean("bTrafficRecord", false)) {
			return;
		}
		TrafficRecordDAO dao = new TrafficRecordDAO(context);
		PackageManager pm = context.getPackageManager();
		long now = System.currentTimeMillis();
		// readUID reads the rows by uid: one row per uid, and uid 1000 is kept for the device row
		HashSet<Integer> uids = new HashSet<Integer>();
		uids.add(1000);
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			int uid = pi.applicationInfo.uid;
			if (pm.checkPermission(Manifest.permission.INTERNET, pi.packageName) != PackageManager.PERMISSION_GRANTED
					|| !uids.add(uid)) {
				continue;
			}
			long rx = TrafficStats.getUidRxBytes(uid);
			long tx = TrafficStats.getUidTxBytes(uid);
			// As in readUID, no row is stored when the counters cannot be read
			if (rx != -1 && tx != -1) {
				dao.add(new TrafficRecord(uid, pi.packageName, now, rx, tx));
			}
		}

		// Mobile bytes in the rx slot and the rest in the tx slot, as readUID reads uid 1000
		long[] device = TrafficRecordDAO.readDeviceBytes();
		dao.add(new TrafficRecord(1000, "android", now, device[0], device[1]));

		Utils.setTrafficRecord(context);
	}
}
