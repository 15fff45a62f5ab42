package com.zendeza.android.taskmanager;
// SKELETON: to be replaced by the real class.
public class PackagesInfo {
	public PackagesInfo(android.content.Context c) {}
}
