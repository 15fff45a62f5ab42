/*
 * Shadows TrafficStats for Robolectric tests so that per-uid counters read values the test sets.
 * It also installs fake packages with a label, a uid and an optional granted internet permission.
 * Tests call clear first because the counters are static and survive between tests in one JVM.
 */
package com.zendeza.android.trafficwindow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.text.SpannableString;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/** ShadowTrafficStats with per-uid counters (Robolectric's reads -1), and installed apps. */
@Implements(TrafficStats.class)
public class FakeTraffic extends ShadowTrafficStats {

	/**
	 * Maps a uid to its {rx, tx} pair.
	 */
	private static final Map<Integer, long[]> uids = new HashMap<Integer, long[]>();

	public static void set(int uid, long rx, long tx) {
		uids.put(uid, new long[] { rx, tx });
	}

	public static void clear() {
		uids.clear();
		// Also resets the inherited total and mobile counters.
		restoreDefaults();
	}

	public static void install(String pkg, String label, int uid, boolean internet) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.uid = uid;
		pi.applicationInfo.nonLocalizedLabel = new SpannableString(label); // styled text, as some apps have
		if (internet) {
			pi.requestedPermissions = new String[] { Manifest.permission.INTERNET };
			// Flagged as granted, so a check on granted rather than merely requested permissions
			// also passes.
			pi.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	@Implementation
	protected static long getUidRxBytes(int uid) {
		// An unknown uid reads -1, the value TrafficStats returns when a count is unsupported.
		return uids.containsKey(uid) ? uids.get(uid)[0] : -1;
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		return uids.containsKey(uid) ? uids.get(uid)[1] : -1;
	}
}
