package com.zendeza.android.taskmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * The installed applications, read once, looked up by the name of the process they run in.
 */
public class PackagesInfo {

	private List<ApplicationInfo> appList;

	public PackagesInfo(Context context) {
		appList = context.getPackageManager().getInstalledApplications(0);
	}

	/** The application whose process has this name, or null. */
	public ApplicationInfo getInfo(String processName) {
		for (ApplicationInfo info : appList) {
			if (processName.equals(info.processName)) {
				return info;
			}
		}
		return null;
	}
}
