/*
 * Static helpers that set up the phone for tests through Robolectric's shadows: installed packages
 * with a data directory, the running process list and the available memory. idleUntil() waits for
 * work on real background threads by repeatedly sleeping and draining the main looper until a
 * condition holds or 10 s pass.
 */
package com.zendeza.android.onekeyclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Test helper: makes the phone's apps, processes and memory through Robolectric's shadows. */
public class Apps {

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static ActivityManager am() {
		return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Sets only the package name, data directory and system flag.
	 */
	public static void install(String pkg, boolean system) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.dataDir = "/data/data/" + pkg;
		pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(context().getPackageManager()).installPackage(pi);
	}

	/**
	 * Replaces the whole process list. Only processName is set on each entry.
	 */
	public static void run(String... processNames) {
		List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
		for (String name : processNames) {
			RunningAppProcessInfo info = new RunningAppProcessInfo();
			info.processName = name;
			list.add(info);
		}
		shadowOf(am()).setProcesses(list);
	}

	public static void availMem(long mb) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Megabytes to bytes: 100 gives 104857600.
		mi.availMem = mb * 1024 * 1024;
		shadowOf(am()).setMemoryInfo(mi);
	}

	/** Idles the main looper until the condition holds (background threads are real). */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// Gives up after 10 s of real time with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep lets background threads progress, then idle() runs whatever they posted to
			// the main thread.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
