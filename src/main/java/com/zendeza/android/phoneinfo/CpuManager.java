package com.zendeza.android.phoneinfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU's model, core count and maximum frequency from /proc and /sys.
 */
public class CpuManager {

	/**
	 * Element 0 is the CPU model: the first "model name" (x86), "Processor" or "Hardware" (ARM)
	 * line of /proc/cpuinfo, "" when there is none.
	 */
	public static String[] getCpuInfo() {
		String[] info = { "" };
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] pair = line.split(":", 2);
				String key = pair[0].trim();
				if (pair.length == 2 && (key.equals("model name") || key.equals("Processor") || key.equals("Hardware"))) {
					info[0] = pair[1].trim();
					break;
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	/** The cpu0, cpu1... folders under /sys/devices/system/cpu, which also counts cores that sleep. */
	public static int getNumCores() {
		File[] files = new File("/sys/devices/system/cpu").listFiles();
		if (files == null) {
			return Runtime.getRuntime().availableProcessors();
		}
		int cores = 0;
		for (File f : files) {
			if (f.getName().matches("cpu[0-9]+")) {
				cores++;
			}
		}
		return cores;
	}

	/** cpu0's maximum frequency in kHz, "" where the system gives none. */
	public static String getMaxCpuFreq() {
		String freq = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String line = br.readLine();
			if (line != null) {
				freq = line.trim();
			}
			br.close();
		} catch (IOException e) {
			// no cpufreq on this system
		}
		return freq;
	}
}
