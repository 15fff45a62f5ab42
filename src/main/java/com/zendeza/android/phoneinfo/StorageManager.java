package com.zendeza.android.phoneinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * RAM, internal storage (ROM) and SD card sizes in MB.
 */
public class StorageManager {

	public static long getAvailRam(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / 1024 / 1024;
	}

	/** From the "MemTotal: ... kB" line of /proc/meminfo; 0 when it cannot be read. */
	public static long getTotalRam() {
		long total = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					total = Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024;
					break;
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total;
	}

	/** {total MB, available MB} of the data partition. */
	public static int[] getRomInfo() {
		return getInfo(Environment.getDataDirectory().getPath());
	}

	/** {total MB, available MB} of the SD card, {0, 0} when none is mounted. */
	public static int[] getSDInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new int[] { 0, 0 };
		}
		return getInfo(Environment.getExternalStorageDirectory().getPath());
	}

	private static int[] getInfo(String path) {
		StatFs sf = new StatFs(path);
		long blockSize = sf.getBlockSize();
		return new int[] { (int) (sf.getBlockCount() * blockSize / 1024 / 1024),
				(int) (sf.getAvailableBlocks() * blockSize / 1024 / 1024) };
	}
}
