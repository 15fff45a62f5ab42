package com.zendeza.android.frag.softmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Installed packages for the software lists. mode 0: the apps that are not system apps; mode 5:
 * all installed apps; modes 1 to 4 (SelfListFragment's SoftType): the apps that request
 * RECEIVE_BOOT_COMPLETED, SEND_SMS, CALL_PHONE or INTERNET.
 */
public class AllSoftListAdapter extends SoftListAdapter {

	private static final String[] PERMISSIONS = { Manifest.permission.RECEIVE_BOOT_COMPLETED,
			Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
			Manifest.permission.INTERNET };

	public AllSoftListAdapter(Context context, int mode) {
		this.context = context;
		this.pm = context.getPackageManager();

		ArrayList<PackageInfo> list = new ArrayList<PackageInfo>();
		for (PackageInfo pinfo : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			if (mode == 5) {
				list.add(pinfo);
			} else if (mode == 0) {
				if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					list.add(pinfo);
				}
			} else if (mode >= 1 && mode <= 4 && pinfo.requestedPermissions != null) {
				for (String perm : pinfo.requestedPermissions) {
					if (PERMISSIONS[mode - 1].equals(perm)) {
						list.add(pinfo);
						break;
					}
				}
			}
		}
		setDataFromPackageInfo(list);
	}
}
