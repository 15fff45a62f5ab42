/*
 * Feeds a list of apps that hold the INTERNET permission, each row showing icon, label, upload and
 * download in KB per second, and an optional firewall note. Mode 0 takes apps from running
 * processes and starts a one-second Handler tick. Each tick reads every row's uid byte counters,
 * adds an "Android System" row for device traffic not counted in the rows, sorts rows by growth
 * and refreshes the list. Mode 1 takes all installed packages and sorts them once by label. Any
 * other mode leaves the list empty and starts nothing.
 */
package com.zendeza.android.trafficwindow;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.rapidhelper.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// TrafficAdapter.java -- 应用程序流量统计适配器
public class TrafficAdapter extends BaseAdapter {

	// 当前上下文环境对象
	private Context context;
	// 列表框数据容器
	private ArrayList<TrafficInfo> list;
	// 程序包管理类
	private PackageManager pm;
	// 系统流量
	private long systemDown;
	/**
	 * Device counters at the previous tick, used to find the whole device's growth.
	 */
	private long systemUp;
	// 流量总计
	private long totalAppDown;
	/**
	 * Sums of every listed row's growth in the current tick, reset at the start of each run.
	 */
	private long totalAppUp;
	//应用程序防火墙是否启用
	private boolean bAppFirewall;
	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            -- 上下文环境
	 * @param mode
	 *            -- 显示列表的模式
	 */
	public TrafficAdapter(Context ctx, int mode) {
		context = ctx;
		//获取应用程序防火墙参数
		SharedPreferences sp = context.getSharedPreferences("TaskManager", Activity.MODE_PRIVATE);
		// Read once here, so showing or hiding firewall notes after a settings change needs a new
		// adapter.
		bAppFirewall = sp.getBoolean("bAppFirewall",false);
		// 初始化流量信息
		list = new ArrayList<TrafficInfo>();
		// Package names already added, so a package seen in several processes or entries is listed
		// once.
		ArrayList<String> list_name = new ArrayList<String>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		pm = context.getPackageManager();

		// Baseline for the system row on the first tick.
		systemUp = TrafficStats.getTotalTxBytes();
		systemDown = TrafficStats.getTotalRxBytes();

		// 根据传入不同的参数初始化不同的排序类型
		if (mode == 0) { // 从运行中的进程中获取流量使用的情况
			// 获取到当前正在运行的进程列表
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			// Only the first package of each process is checked and added.
			for (ActivityManager.RunningAppProcessInfo rInfo : runningProcesses) {
				// 没有访问网络权限，就不继续获取
				if ( pm.checkPermission(Manifest.permission.INTERNET, rInfo.pkgList[0]) != PackageManager.PERMISSION_GRANTED) {
					continue;
				}
				listAdd(ctx, list_name, rInfo.pkgList[0], rInfo.uid);
			}

			// 计算每秒钟增加的流量（初始化）
			handler.post(runnable);
		} else if (mode == 1) { // 获取手机所有安装过应用程序的流量信息

			List<PackageInfo> list_info = pm.getInstalledPackages(0);
			for (PackageInfo pi : list_info) {
				// 没有访问网络权限，就不继续获取
				if (pm.checkPermission(Manifest.permission.INTERNET, pi.packageName) != PackageManager.PERMISSION_GRANTED) {
					continue;
				}
				listAdd(ctx, list_name, pi.packageName, pi.applicationInfo.uid);
			}

			// 根据应用程序标签名称进行排序
			handler.post(sortRunnable);
		}
	}

	/**
	 * Turns bytes into KB text. 0 gives "0"; 10240 and above is cut to whole KB (25000 gives
	 * "24"); smaller values keep up to two decimals (1800 gives "1.76"). Negative values fall to
	 * the last branch.
	 */
	public String dataFormat(long value) {
		String str;
		if (value == 0) {
			str = "0";
		} else if (value >= 10240) {
			str = String.valueOf(value / 1024);
		} else {
			str = new DecimalFormat("##.##").format((double) value / 1024);
		}
		return str;
	}

	// TrafficInfo -- 流量信息类
	public class TrafficInfo {
		// 应用程序图标
		Drawable icon;
		// 应用程序的软件标签
		String label;
		// 应用程序包名
		String packName;
		// 上次记录的上传流量
		long lastUp;
		// 上次记录的下载流量
		long lastDown;
		// 格式化后的上传流量
		String strUp;
		// 格式化后的下载流量
		String strDown;
		// Uid
		int uid;
		// 相隔时间的流量
		long diff;
		// 应用程序的标志
		int flags;

		/**
		 * 构造函数
		 * 
		 * @param name
		 *            -- 包名称
		 * @param id
		 *            -- 程序Uid
		 */
		public TrafficInfo(String name, int id) {
			// If the package is not found, the exception is logged; uid and packName are already
			// set, while flags, icon, label and the counters keep their defaults.
			try {
				uid = id;
				packName = name;
				PackageInfo pinfo = pm.getPackageInfo(name, 0);
				flags = pinfo.applicationInfo.flags;
				icon = pinfo.applicationInfo.loadIcon(pm);
				label = pinfo.applicationInfo.loadLabel(pm).toString();
				// Starting counters, so the first tick shows growth since the row was created.
				lastUp = TrafficStats.getUidTxBytes(uid);
				lastDown = TrafficStats.getUidRxBytes(uid);
				strUp = "0";
				strDown = "0";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		/**
		 * 对于系统Uid =1000为Android标识
		 * 在计算系统流量时，应该把所有的应用程序的流量情况减去
		 */
		public TrafficInfo() {
			// Row for uid 1000, built from a bundled icon without any package lookup.
			uid = 1000;
			label = "Android System";
			packName = "android";
			icon = context.getResources().getDrawable(R.drawable.android_system);
			lastUp = TrafficStats.getUidTxBytes(uid);
			lastDown = TrafficStats.getUidRxBytes(uid);
			strUp ="0";
			strDown = "0";

		}

	}

	// 计算每秒钟增加的流量
	private Handler handler = new Handler();
	/**
	 * Though declared below the constructor, handler and runnable are field initializers, so they
	 * are set before the constructor body posts them. The first run happens on the handler's
	 * looper after construction.
	 */
	private Runnable runnable = new Runnable() {
		// Scratch counters shared by all rows and reused for the device totals below.
		long tmpUp;
		long tmpDown;

		@Override
		public void run() {
			totalAppDown = totalAppUp = 0;
			int index = -1;
			int i = 0;
			for (TrafficInfo ti : list) {
				// Remembers where the system row sits; a row for "android" may come from listAdd
				// or from an earlier tick.
				if (ti.packName.equals("android")) {
					index = i;
				}
				// 以下流量的单位是字节（B）
				tmpUp = TrafficStats.getUidTxBytes(ti.uid);
				tmpDown = TrafficStats.getUidRxBytes(ti.uid);
				// 累计总的流量使用(单位字节)
				totalAppUp += tmpUp - ti.lastUp;
				totalAppDown += tmpDown - ti.lastDown;
				// Combined growth this tick, the key for the sort below.
				ti.diff = (tmpUp + tmpDown) - (ti.lastUp + ti.lastDown);
				// 显示一秒内增长的流量数据(格式化显示数据单位为KB)
				ti.strUp = dataFormat(tmpUp - ti.lastUp);
				ti.strDown = dataFormat(tmpDown - ti.lastDown);
				// 设置最后的数据
				ti.lastUp = tmpUp;
				ti.lastDown = tmpDown;
				i++;
			}
			// With no system row yet, one is appended, and i equals its index. It was not in the
			// loop, so its own uid growth is not part of this tick's sums.
			if (index == -1) {
				TrafficInfo ti = new TrafficInfo();
				list.add(ti);
				index = i;
			}
			TrafficInfo systemTI = list.get(index);
			// 对于系统Uid =1000为Android标识
			// 在计算系统流量时，应该把所有的应用程序的流量情况减去
			tmpUp = TrafficStats.getTotalTxBytes();
			tmpDown = TrafficStats.getTotalRxBytes();
			// 计算相隔时间流量使用情况(用于排序)
			systemTI.diff = tmpUp + tmpDown - (systemUp + systemDown) - (totalAppUp + totalAppDown);
			// 显示一秒内增长的流量数据(格式化显示数据单位为KB)
			systemTI.strUp = dataFormat(Math.abs(tmpUp - systemUp - totalAppUp));
			systemTI.strDown = dataFormat(Math.abs(tmpDown - systemDown - totalAppDown));
			// 设置最后的数据
			systemUp = tmpUp;
			systemDown = tmpDown;
			// 延迟发送信息1秒后执行
			handler.postDelayed(runnable, 1000);

			// 排序数据
			try {
				// Sorts by this tick's growth, largest first; equal growth keeps its order. A sort
				// failure is logged, and the list is still refreshed in its current order.
				Collections.sort(list, new Comparator<TrafficInfo>() {
					@Override
					public int compare(TrafficInfo object1, TrafficInfo object2) {
						if (object2.diff > object1.diff)
							return 1;
						else if (object2.diff == object1.diff)
							return 0;
						else
							return -1;
					}
				});
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
			notifyDataSetChanged();
		}
	};

	// 将获取到的应用程序的流量信息放入列表中
	public void listAdd(Context ctx, ArrayList<String> list_name, String packName, int uid) {
		// 创建信息类
		TrafficInfo ti = new TrafficInfo(packName, uid);
		// 如果是系统应用（android除外）、本程序，或者列表中
		// 已经存在了此信息，则不重复添加.
		if ((ti.flags & ApplicationInfo.FLAG_SYSTEM) != 0
				&& !ti.packName.equals("android") ||
				ti.packName.equals(ctx.getPackageName())
				|| list_name.contains(ti.packName)) {
			// && binds tighter than ||, so this skips system-flagged packages other than
			// "android", this app's own package, and any package already in list_name.
			return;
		}
		list.add(ti);
		list_name.add(ti.packName);
	}

	// The list lets go of the adapter when it takes another one or leaves its window; the
	// per-second ticks end then.
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		handler.removeCallbacks(runnable);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		int pos = position - 1;
		if (pos < 0 || pos >= getCount()) {
			return null;
		}
		return list.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New row views look up their child views once and keep them in a ViewHolder tag; recycled
		// views read them back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.traffic_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.list_icon);
			holder.name = (TextView) convertView.findViewById(R.id.list_name);
			holder.firewallEnable = (TextView) convertView.findViewById(R.id.tvWallEnable);
			holder.upSpeed = (TextView) convertView.findViewById(R.id.tvUp);
			holder.downSpeed = (TextView) convertView.findViewById(R.id.tvDown);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < list.size()) {
			holder.name.setText(list.get(position).label);
			holder.icon.setImageDrawable(list.get(position).icon);
			holder.upSpeed.setText(list.get(position).strUp);
			holder.downSpeed.setText(list.get(position).strDown);
			// The note shows whether the uid is in the mobile-data table, the wifi table or both,
			// as read through Api. It is hidden otherwise, so a recycled row does not keep an old
			// note.
			if(bAppFirewall){
				boolean b3gEnabled = Api.isUidInTable(context, list.get(position).uid);
				boolean bWifiEnabled = Api.isUidInWifiTable(context, list.get(position).uid);
				if(b3gEnabled && bWifiEnabled){
					holder.firewallEnable.setVisibility(View.VISIBLE);
					holder.firewallEnable.setText("已禁止2g/3g/wifi联网");
				} else if(b3gEnabled){
					holder.firewallEnable.setVisibility(View.VISIBLE);
					holder.firewallEnable.setText("已禁止2g/3g联网");
				} else if(bWifiEnabled){
					holder.firewallEnable.setVisibility(View.VISIBLE);
					holder.firewallEnable.setText("已禁止wifi联网");
				} else {
					holder.firewallEnable.setVisibility(View.GONE);
				}
			}else{
				holder.firewallEnable.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}

	/**
	 * Child views of one row, cached on that row's view.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView firewallEnable;
		TextView upSpeed;
		TextView downSpeed;

	}

	// 根据应用程序的标签名称进行排序
	private Runnable sortRunnable = new Runnable() {
		@Override
		public void run() {
			// Orders rows by label ignoring case, by comparing upper-case copies, then refreshes
			// the list.
			Collections.sort(list, new Comparator<TrafficInfo>() {
				@Override
				public int compare(TrafficInfo object1, TrafficInfo object2) {
					return (object1.label.toUpperCase().compareTo(object2.label
							.toUpperCase()));
				}
			});
			notifyDataSetChanged();
		}
	};
}
