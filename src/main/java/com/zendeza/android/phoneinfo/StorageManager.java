package com.zendeza.android.phoneinfo;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zendeza.android.onekeyclean.tools.Utils;

/**
 * RAM, internal storage (ROM) and SD card sizes in MB. The RAM figures are the ones Utils reads
 * for the memory clean.
 */
public class StorageManager {

	public static long getAvailRam(Context context) {
		return Utils.getAvailMem(context);
	}

	public static long getTotalRam() {
		return Utils.getTotalMemory() / 1024;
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
