/*
 * Builds the whole rank in the constructor. It filters the installed packages, reads each app's
 * label, icon and byte counters once, and sorts them. getView only reads that fixed list, so the
 * traffic figures are a snapshot from when the adapter was made.
 */
package com.zendeza.android.trafficrank;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The traffic rank: the installed apps with network access (system apps and this app left out,
 * as in the app traffic list), largest traffic since boot first. It reads no view while it is
 * built, so a TrafficRankFragment may build it on its loading thread.
 */
public class TrafficRankAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AppTrafficInfo> list = new ArrayList<AppTrafficInfo>();

	public TrafficRankAdapter(Context ctx) {
		context = ctx;
		PackageManager pm = ctx.getPackageManager();
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			// Skips apps without the INTERNET permission, system apps and this app itself.
			if (pm.checkPermission(Manifest.permission.INTERNET, pi.packageName) != PackageManager.PERMISSION_GRANTED
					|| (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| pi.packageName.equals(ctx.getPackageName())) {
				continue;
			}
			AppTrafficInfo ati = new AppTrafficInfo();
			ati.packageName = pi.packageName;
			// The counters are read per uid, so apps that share a uid each show that uid's
			// combined traffic.
			ati.uid = pi.applicationInfo.uid;
			ati.label = pi.applicationInfo.loadLabel(pm).toString();
			ati.icon = pi.applicationInfo.loadIcon(pm);
			// -1 means the counter cannot be read
			ati.traffic = Math.max(TrafficStats.getUidRxBytes(ati.uid), 0) + Math.max(TrafficStats.getUidTxBytes(ati.uid), 0);
			list.add(ati);
		}
		// Sorts from largest to smallest. For a at 500 and b at 200, a.traffic < b.traffic is
		// false and the values are not equal, so compare returns -1 and a comes first.
		Collections.sort(list, new Comparator<AppTrafficInfo>() {
			@Override
			public int compare(AppTrafficInfo a, AppTrafficInfo b) {
				return a.traffic < b.traffic ? 1 : (a.traffic == b.traffic ? 0 : -1);
			}
		});
	}

	/**
	 * Traffic is received plus sent bytes, with an unreadable counter counted as 0. For example,
	 * rx -1 and tx 300 give 300.
	 */
	public class AppTrafficInfo {
		public String label;
		public int uid;
		public String packageName;
		Drawable icon;
		long traffic;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated without a parent and reused after that; each call sets all three
			// fields.
			convertView = LayoutInflater.from(context).inflate(R.layout.traffic_rank_item, null);
		}
		AppTrafficInfo ati = list.get(position);
		((ImageView) convertView.findViewById(R.id.list_icon)).setImageDrawable(ati.icon);
		((TextView) convertView.findViewById(R.id.list_name)).setText(ati.label);
		((TextView) convertView.findViewById(R.id.tvTraffic)).setText(Utils.getFileLengthByLength(ati.traffic));
		return convertView;
	}
}
