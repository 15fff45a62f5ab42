package com.zendeza.android.phoneinfo;
// SKELETON: to be replaced by the real class.
public class StorageManager {
	public static long getAvailRam(android.content.Context c) { return 0; }
	public static long getTotalRam() { return 0; }
	public static int[] getRomInfo() { return new int[2]; }
	public static int[] getSDInfo() { return new int[2]; }
}
