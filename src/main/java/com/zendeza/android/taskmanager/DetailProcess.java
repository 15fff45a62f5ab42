package com.zendeza.android.taskmanager;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One running process with the application and package it belongs to.
 */
public class DetailProcess {

	private RunningAppProcessInfo runinfo;
	private ApplicationInfo appinfo;
	private PackageInfo pkginfo;
	private PackageManager pm;

	public DetailProcess(Context context, RunningAppProcessInfo runinfo) {
		this.runinfo = runinfo;
		this.pm = context.getPackageManager();
	}

	public void fetchApplicationInfo(PackagesInfo pi) {
		appinfo = pi.getInfo(runinfo.processName);
	}

	public void fetchPackageInfo() {
		if (appinfo == null) {
			return;
		}
		try {
			pkginfo = pm.getPackageInfo(appinfo.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: pkginfo stays null
		}
	}

	/** A process of an installed application that is not a system one. */
	public boolean isGoodProcess() {
		return appinfo != null && pkginfo != null
				&& (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}

	public String getPackageName() {
		return appinfo.packageName;
	}

	public String getLabel() {
		return appinfo.loadLabel(pm).toString();
	}

	public Drawable getIcon() {
		return appinfo.loadIcon(pm);
	}
}
