package com.zendeza.android.phoneinfo;
// SKELETON: to be replaced by the real class.
public class CpuManager {
	public static String[] getCpuInfo() { return new String[] { "" }; }
	public static int getNumCores() { return 0; }
	public static String getMaxCpuFreq() { return ""; }
}
