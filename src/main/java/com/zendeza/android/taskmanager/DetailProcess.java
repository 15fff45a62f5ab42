package com.zendeza.android.taskmanager;
// SKELETON: to be replaced by the real class.
public class DetailProcess {
	public DetailProcess(android.content.Context c, android.app.ActivityManager.RunningAppProcessInfo i) {}
	public void fetchApplicationInfo(PackagesInfo p) {}
	public void fetchPackageInfo() {}
	public boolean isGoodProcess() { return false; }
	public String getPackageName() { return null; }
}
